/*
 * Callback interfaces nested in Event, each extending the EventListener marker interface;
 * implementers are passed an int op code and a title, a boolean, or no arguments, depending on the
 * interface.
 */
package com.jd.pub;

import java.util.EventListener;

public class Event
{
    public interface OnClickListener  extends EventListener
    {
        void click(int op, String title);
    }

    public interface OnBuyClickListener  extends EventListener
    {
        void buyClick(int op, String title);
    }

    public interface HasObjSelected extends EventListener
    {
        void enableBtn();

    }

    public interface ObjHandled extends EventListener
    {
        void disableBtn();

    }

    public interface OnStartSelListener  extends EventListener
    {
        void startSel();
        void sel(int op);
    }

    public interface OnEndSelListener  extends EventListener
    {
        void endSel(boolean b);
    }
}
