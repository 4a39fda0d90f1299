/*
 * Uses ArrayAdapter's standard row binding and, when ForwardHelper.largeFont is on, sets each
 * row's text to largeFontSize in scaled pixels.
 */
package album;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.forward.ForwardHelper;

import java.util.List;

public class TextSizeAdapter extends ArrayAdapter
{

    public TextSizeAdapter(Context context, int layout, List objects)
    {
        super(context, layout, objects);
        LayoutInflater.from(context);
    }

    @Override
    public View getView(int index, View view, ViewGroup parent)
    {
        View row = super.getView(index, view, parent);
        // An ArrayAdapter built without a field id needs its layout to be a TextView, so the cast
        // matches what super returns.
        if(ForwardHelper.largeFont)
            ((TextView)row).setTextSize(TypedValue.COMPLEX_UNIT_SP, ForwardHelper.largeFontSize);
        return row;
    }
}
