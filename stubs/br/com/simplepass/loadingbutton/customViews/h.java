/*
 * Stand-in for the loading button library (br.com.simplepass.loadingbutton), which the registry
 * here does not serve: the view interface that app.loading.state.ButtonStateMachine drives, under
 * the names it calls, since nothing tells their real names.
 */
package br.com.simplepass.loadingbutton.customViews;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public interface h {
    void u();

    void y();

    void c(Canvas canvas);

    void f(Canvas canvas);

    void A();

    void w();

    void x();

    void setClickable(boolean clickable);

    void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom);
}
