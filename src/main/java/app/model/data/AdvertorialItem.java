/*
 * Parses an advertorial JSON object into three strings and carries them between Android components
 * as a Parcel. The Parcel constructor reads the fields in the same order writeToParcel writes
 * them.
 */
package app.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class AdvertorialItem implements Parcelable {
    public String buttonText;
    public String tag;
    public String url;

    /**
     * Missing keys become empty strings, not null.
     */
    public AdvertorialItem(JSONObject item) throws Exception {
        buttonText = item.optString("buttonText");
        tag = item.optString("tag");
        url = item.optString("url");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(buttonText);
        dest.writeString(tag);
        dest.writeString(url);
    }

    /**
     * Reads buttonText, tag and url in exactly the order writeToParcel wrote them; any other order
     * puts values in the wrong fields.
     */
    public AdvertorialItem(Parcel in){
        buttonText = in.readString();
        tag = in.readString();
        url = in.readString();
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public AdvertorialItem createFromParcel(Parcel in) {
            return new AdvertorialItem(in);
        }

        public AdvertorialItem[] newArray(int size) {
            return new AdvertorialItem[size];
        }
    };
}
