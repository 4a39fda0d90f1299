package com.jd.pub;

public class Callbacks {
    /** A row of a list was tapped (its position and code), or the list asks to go back. */
    public interface ItemListener {
        void onItemClick(int position, String code);

        void onBack();
    }
}
