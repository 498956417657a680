/*
 * Defines a one-method Binder interface that delivers an int result code and an optional Bundle
 * across processes. Stub is the receiving side: its constructor registers it under a fixed
 * descriptor, and onTransact unpacks an incoming call and hands it to onReceiveResult. asInterface
 * turns an IBinder into something callable. That is the object itself when the binder lives in
 * this process, or else a Proxy that writes the arguments into a Parcel and sends a one-way
 * transaction. The Proxy's write order (token, code, presence flag, Bundle) must match the Stub's
 * read order.
 */
package app.cache.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 实现作为另一个进程进行调用的结果回调接收的接口
 */

public interface ResultReceiver extends IInterface {
    /**
     * 作为接收到的结果信息调用
     */
    void  onReceiveResult(int resultCode,Bundle resultData) throws RemoteException;

    /**
     * 此类的存根类该类实现了当作另一个接口调用的本地和近程的接口
     */
     abstract  class  Stub extends Binder implements  ResultReceiver{
         /**
          * 构造方法，将其连接到接口实现类
          */
        public Stub(){
            // Registering this object under the descriptor is what lets queryLocalInterface in
            // asInterface return it directly to callers in the same process.
            this.attachInterface(this,"android.support.v4.os.IResultReceiver");
        }
        /**
         * 将{@link IBinder} 转换为{@link ResultReceiver}接口，
         * 调用方在同一个进程中时返回本地对象，否则返回代理。
         */
        public static ResultReceiver asInterface(IBinder obj){
            if(obj == null){
                return null;
            }
            // A non-null, matching local interface means the binder is in this process, so calls
            // skip Parcel marshalling entirely.
            IInterface iInterface = obj.queryLocalInterface("android.support.v4.os.IResultReceiver");
            if (iInterface !=null && iInterface instanceof  ResultReceiver){
                return (ResultReceiver) iInterface;
            }else{
                return new Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only FIRST_CALL_TRANSACTION carries a result; any other code but INTERFACE_TRANSACTION
            // falls through to Binder's default handling.
            if(code != FIRST_CALL_TRANSACTION){
                if(code != INTERFACE_TRANSACTION){
                    return  super.onTransact(code,data,reply,flags);
                }else{
                    // Answers a descriptor query with the same string the proxy writes as its
                    // interface token.
                    reply.writeString("android.support.v4.os.IResultReceiver");
                    return  true;
                }

            }else{
                // Rejects a Parcel whose leading token is not this descriptor before any field is
                // read.
                data.enforceInterface("android.support.v4.os.IResultReceiver");
                int resultCode = data.readInt();
                Bundle resultData;
                // An int flag of 0 marks a null Bundle; any other value means a Bundle follows in
                // the Parcel.
                if (data.readInt() !=0){
                    resultData = Bundle.CREATOR.createFromParcel(data);
                }else{
                    resultData = null;
                }
                this.onReceiveResult(resultCode,resultData);
                return true;
            }
        }
        public static ResultReceiver getDefaultImpl(){
            return Proxy.defaultImpl;
        }

        private  static class Proxy implements  ResultReceiver{
            private IBinder remote;
            /**
             * Static and shared by every Proxy; it is used only when a transaction reports it was
             * not handled.
             */
            public static ResultReceiver defaultImpl;

            Proxy(IBinder binder){
                this.remote = binder;
            }
            @Override
            public void onReceiveResult(int resultCode, Bundle resultData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("android.support.v4.os.IResultReceiver");
                    data.writeInt(resultCode);
                    if (resultData !=null){
                        data.writeInt(1);
                        resultData.writeToParcel(data,0);
                    }else{
                        data.writeInt(0);
                    }
                    // This is a one-way call with no reply Parcel, so it returns without waiting
                    // for the remote side. The fallback runs only if transact returns false and a
                    // default implementation has been set.
                    if (this.remote.transact(IBinder.FIRST_CALL_TRANSACTION,data,null,IBinder.FLAG_ONEWAY) || Stub.getDefaultImpl()==null){
                        return;
                    }
                    Stub.getDefaultImpl().onReceiveResult(resultCode,resultData);
                }finally {
                    // The Parcel is recycled on every path, including when the fallback throws.
                    data.recycle();
                }

            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }

}
