package app.model.data;

import org.json.JSONObject;

public class AnnouncementItem {
    public int id;
    public String title;
    public String text;
    /**
     * Epoch ms; the server sends seconds.
     */
    public long date;
    /**
     * Relative path; the view adds the image domain.
     */
    public String image;

    public AnnouncementItem(JSONObject jsonObject) throws Exception {
        id = jsonObject.getInt("id");
        title = jsonObject.optString("title");
        text = jsonObject.optString("text");
        date = jsonObject.optLong("date") * 1000;
        image = jsonObject.optString("image");
    }
}
