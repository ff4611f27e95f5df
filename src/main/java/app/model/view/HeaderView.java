/*
 * Holds the title TextView of a header row and sets its text on each bind.
 */
package app.model.view;

import android.view.View;
import android.widget.TextView;

import com.lorvanix.penguen.R;

public class HeaderView {

    final TextView title;

    public HeaderView(View view)
    {
        title = (TextView) view.findViewById(R.id.textView1);
    }

    public void setData(String text)
    {
        title.setText(text);
    }

}
