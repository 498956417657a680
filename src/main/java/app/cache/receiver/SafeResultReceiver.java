/*
 * Wraps a result callback so it can be placed in a Parcel, handed to another process and invoked
 * there through send. An instance built with a Handler is the owning side: both its own send and
 * incoming binder calls end in onReceiveResult, posted to the handler when there is one. Writing
 * the instance to a Parcel lazily creates a ReceiverStub and writes its binder. The copy rebuilt
 * from that Parcel holds a ResultReceiver proxy, and its send forwards over Binder back to the
 * owner.
 */
package app.cache.receiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import androidx.annotation.RestrictTo;

/**
 * 可跨进程传递的结果接收器。
 * 这个类实现了{@link Parcelable},允许跨过进程接受事件。
 */
@SuppressLint("BanParcelableUsage")
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public class SafeResultReceiver implements Parcelable {
    final Handler handler;
    /**
     * True only for instances made by the public constructor; false for copies read from a Parcel.
     */
    final boolean runOnMainThread;
    ResultReceiver receiver;
    public  static final Parcelable.Creator<SafeResultReceiver> CREATOR
            = new Parcelable.Creator<SafeResultReceiver>() {
        @Override
        public SafeResultReceiver createFromParcel(Parcel source) {
            return new SafeResultReceiver(source);
        }

        @Override
        public SafeResultReceiver[] newArray(int size) {
            return new SafeResultReceiver[size];
        }
    };

    /**
     * A receiver made in the owning process delivers locally: on the handler's thread, or on the
     * calling thread when the handler is null.
     */
    public SafeResultReceiver(Handler handler){
        this.runOnMainThread = true;
        this.handler = handler;
    }

    /**
     * Copies made from a Parcel have no handler and deliver only through the binder read here.
     */
    SafeResultReceiver(Parcel in){
        this.runOnMainThread = false;
        this.handler = null;
        this.receiver = ResultReceiver.Stub.asInterface(in.readStrongBinder());
    }
    public  void send(int resultCode,Bundle resultData){
        if(runOnMainThread){
            if (handler!=null){
                handler.post(new ResultRunnable(resultCode,resultData));
            }else{
                this.onReceiveResult(resultCode,resultData);
            }
            return;
        }

        // A RemoteException from the call is caught and dropped, so send returns normally either
        // way; with a null receiver nothing is sent.
        if (receiver!=null){
            try {
                receiver.onReceiveResult(resultCode,resultData);
            }catch (RemoteException e){
            }
        }

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Locking keeps concurrent writes from creating two stubs, so every Parcel written from
        // this instance carries the same binder.
        synchronized (this){
            if(receiver == null){
                receiver = new ReceiverStub();
            }
            dest.writeStrongBinder(receiver.asBinder());
        }

    }

    /**
     * Override this to handle results; the base implementation does nothing.
     */
    protected void onReceiveResult(int resultCode,Bundle resultData){

    }

    class ReceiverStub extends ResultReceiver.Stub{

        @Override
        public void onReceiveResult(int resultCode, Bundle resultData) {
            if(handler!=null){
                handler.post(new ResultRunnable(resultCode,resultData));
            }else{
                SafeResultReceiver.this.onReceiveResult(resultCode,resultData);
            }
        }
    }

    class  ResultRunnable implements Runnable{
        final  int resultCode;
        final  Bundle resultData;
        ResultRunnable(int resultCode,Bundle resultData){
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            SafeResultReceiver.this.onReceiveResult(resultCode,resultData);
        }
    }

}
