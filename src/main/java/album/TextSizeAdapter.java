package album;

import android.content.Context;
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
        View view1 = super.getView(index, view, parent);
        if(ForwardHelper.largeFont)
            ((TextView)view1).setTextSize(1, ForwardHelper.largeFontSize);
        return view1;
    }
}
