/*
 * Models one feed entry parsed from JSON, with nested types for its head (title, author, section),
 * tags, image variants and optional advertorial. The whole tree can travel between Android
 * components as Parcels. The JSON constructor builds it top-down: FeedItem creates HeadItem, which
 * creates AuthorItem and SectionItem, while each image becomes a FeedImageContainer holding
 * ImageItem and then ImageValue levels. Each Parcelable pairs writeToParcel with a Parcel
 * constructor that must read the same fields in the same order. SectionItem parses its own list of
 * FeedItems, so sections and feed items nest inside each other.
 */
package app.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import app.Config;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedItem implements Parcelable {
    public String guid;
    public String text;
    public String path;
    public String type;
    public HeadItem headItem;
    public long date;
    public int likeCount;
    public int shareCount;

    public int waitingLikeAction;
    public TagsItem tagsItem;
    public FeedImageContainer[] feedImageContainers;
    public String itemTextPreview;
    /**
     * The JSON constructor always sets this false; in a Parcel it travels as an int.
     */
    public boolean isSharable;
    public String caricatureType;
    public AdvertorialItem advert;

    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the Parcel layout. The Parcel constructor reads guid, text, path, type,
     * caricatureType, the two counts, date, head, tags, images, preview, advert and the sharable
     * flag in this exact sequence, so a new field must go at the same position in both methods.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(guid);
        dest.writeString(text);
        dest.writeString(path);
        dest.writeString(type);
        dest.writeString(caricatureType);
        dest.writeInt(likeCount);
        dest.writeInt(shareCount);
        dest.writeLong(date);
        dest.writeParcelable(headItem, 1);
        dest.writeParcelable(tagsItem, 1);
        dest.writeParcelableArray(this.feedImageContainers, 1);
        dest.writeString(itemTextPreview);
        dest.writeParcelable(advert, 1);
        // The boolean is written as 1 for true and 0 for false and read back by comparing with 1.
        dest.writeInt(!isSharable ? 0 : 1);
    }

    public FeedItem(Parcel in) {
        guid = in.readString();
        text = in.readString();
        path = in.readString();
        type = in.readString();
        caricatureType = in.readString();
        likeCount = in.readInt();
        shareCount = in.readInt();
        date = in.readLong();
        // Passing this class's loader lets readParcelable locate the nested type's CREATOR; an
        // object written as null reads back as null.
        headItem = in.readParcelable(getClass().getClassLoader());
        tagsItem = in.readParcelable(getClass().getClassLoader());
        // readParcelableArray returns a plain Parcelable[], so each element is cast into a new
        // FeedImageContainer[]. A null or empty array leaves feedImageContainers null, so an empty
        // image list from JSON comes back null after a Parcel round trip.
        Parcelable[] allParcelables = in.readParcelableArray(getClass().getClassLoader());
        if (allParcelables != null && allParcelables.length > 0) {
            feedImageContainers = new FeedImageContainer[allParcelables.length];
            for (int i = 0; i < allParcelables.length; i++)
                feedImageContainers[i] = (FeedImageContainer) allParcelables[i];
        }
        itemTextPreview = in.readString();
        advert = in.readParcelable(getClass().getClassLoader());
        isSharable = in.readInt() == 1;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public FeedItem createFromParcel(Parcel in) {
            return new FeedItem(in);
        }

        public FeedItem[] newArray(int size) {
            return new FeedItem[size];
        }
    };

    /**
     * Most keys are optional: missing strings become empty and missing counts become 0.
     */
    public FeedItem(JSONObject item) throws Exception {
        guid = item.optString("guid");
        text = item.optString("text");
        path = item.optString("path");
        likeCount = item.optInt("likeCount");
        shareCount = item.optInt("shareCount");
        // date arrives in seconds and is stored in milliseconds. For example, 1500 becomes
        // 1500000, and a missing date uses the current time cut to whole seconds, then scaled back
        // up.
        date = item.optLong("date", System.currentTimeMillis() / 1000) * 1000;
        type = item.optString("type");
        caricatureType = item.optString("caricatureType");

        // HeadItem and TagsItem both accept null, so headItem and tagsItem are always set, even
        // when head or tags is missing or not of the expected JSON type.
        headItem = new HeadItem(item.optJSONObject("head"));
        tagsItem = new TagsItem(item.optJSONArray("tags"));

        itemTextPreview = item.optString("textPreview");
        // Missing images leave feedImageContainers null, while an empty array gives a zero-length
        // array. A container lacking x2 or x3 throws and aborts the whole item.
        JSONArray imagesItemContainer = item.optJSONArray("images");
        if (imagesItemContainer != null) {
            feedImageContainers = new FeedImageContainer[imagesItemContainer.length()];
            for (int k = 0; k < imagesItemContainer.length(); k++)
                feedImageContainers[k] = new FeedImageContainer(imagesItemContainer.getJSONObject(k));
        }
        // advert stays null unless advertorial is present and holds a JSON object; a JSON null
        // value also leaves it null.
        if(item.has("advertorial") && item.optJSONObject("advertorial") != null){
            advert = new AdvertorialItem(item.getJSONObject("advertorial"));
        }
        isSharable = false;

    }

    /**
     * One image in up to three variants. Each of feed, thumbnail and detail is optional and stays
     * null when its key is absent. A key that is present but not an object makes getJSONObject
     * throw, which propagates up through FeedImageContainer to the FeedItem constructor.
     */
    public static class ImageItem implements Parcelable {
        public ImageValue imageFeed;
        public ImageValue imageThumbnail;
        public ImageValue imageDetail;

        public ImageItem(JSONObject item) throws Exception {
            if (item.has("feed"))
                imageFeed = new ImageValue(item.getJSONObject("feed"));
            if (item.has("thumbnail"))
                imageThumbnail = new ImageValue(item.getJSONObject("thumbnail"));
            if (item.has("detail"))
                imageDetail = new ImageValue(item.getJSONObject("detail"));
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Writes feed, thumbnail and detail in the order the Parcel constructor reads them; null
         * members are allowed and read back as null.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(imageFeed, 1);
            dest.writeParcelable(imageThumbnail, 1);
            dest.writeParcelable(imageDetail, 1);
        }

        public ImageItem(Parcel in) {
            imageFeed = in.readParcelable(getClass().getClassLoader());
            imageThumbnail = in.readParcelable(getClass().getClassLoader());
            imageDetail = in.readParcelable(getClass().getClassLoader());
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public ImageItem createFromParcel(Parcel in) {
                return new ImageItem(in);
            }

            public ImageItem[] newArray(int size) {
                return new ImageItem[size];
            }
        };
    }

    public static class HeadItem implements Parcelable {
        public String title;
        public String type;
        public AuthorItem authorItem;
        public SectionItem sectionItem;

        /**
         * Missing title or type become empty strings. A null object is treated as empty.
         */
        public HeadItem(JSONObject item) throws Exception {
            if (item == null)
                item = new JSONObject();

            title = item.optString("title");
            type = item.optString("type");

            // Author and section are always created, from an empty object when missing, so callers
            // get default field values instead of null references.
            authorItem = new AuthorItem(item.optJSONObject("author"));
            sectionItem = new SectionItem(item.optJSONObject("section"));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes title, type, author and section in the order the Parcel constructor below
            // reads them.
            dest.writeString(title);
            dest.writeString(type);
            dest.writeParcelable(authorItem, 1);
            dest.writeParcelable(sectionItem, 1);
        }

        public HeadItem(Parcel in) {
            title = in.readString();
            type = in.readString();
            authorItem = in.readParcelable(getClass().getClassLoader());
            sectionItem = in.readParcelable(getClass().getClassLoader());
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public HeadItem createFromParcel(Parcel in) {
                return new HeadItem(in);
            }

            public HeadItem[] newArray(int size) {
                return new HeadItem[size];
            }
        };

        /**
         * A content section with an id, a name, an image path and an optional list of its feed
         * items.
         */
        public static class SectionItem implements Parcelable {
            public String name;
            public int id;
            public String image;

            public ArrayList<FeedItem> itemList;

            public SectionItem(JSONObject item) {
                if (item == null)
                    item = new JSONObject();

                id = item.optInt("id");
                name = item.optString("name");
                // The image name is appended to Config.imageDomain(), so a missing image still
                // yields the prefix followed by an empty name.
                image = Config.imageDomain() + item.optString("image");

                // itemList stays null unless itemList is a non-empty array. An entry that fails to
                // parse is caught and printed, and the items parsed before it remain in the list.
                try {
                    if (item.has("itemList") && item.getJSONArray("itemList").length() > 0) {
                        JSONArray data = item.getJSONArray("itemList");
                        itemList = new ArrayList<>();

                        for (int k = 0; k < data.length(); k++) {
                            itemList.add(new FeedItem(data.getJSONObject(k)));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public int describeContents() {
                return 0;
            }

            /**
             * Writes id, name and image in the order the Parcel constructor reads them.
             */
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeString(name);
                dest.writeString(image);
            }

            public SectionItem(Parcel in) {
                id = in.readInt();
                name = in.readString();
                image = in.readString();
            }

            public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
                public SectionItem createFromParcel(Parcel in) {
                    return new SectionItem(in);
                }

                public SectionItem[] newArray(int size) {
                    return new SectionItem[size];
                }
            };
        }

        /**
         * An author's id, follower count, name, bio and image paths; numeric fields default to 0
         * and strings to empty.
         */
        public static class AuthorItem implements Parcelable {
            public int id;
            public int followerCount;
            public String name;
            public String bio;
            public String image;
            public String coverPhoto;

            public AuthorItem(JSONObject item) {
                if (item == null)
                    item = new JSONObject();

                id = item.optInt("id");
                followerCount = item.optInt("followerCount");
                name = item.optString("name");
                bio = item.optString("bio");

                // image always gets the Config.imageDomain() prefix, even when its name is empty.
                // coverPhoto is prefixed only when the key exists, and is null otherwise.
                image = Config.imageDomain() + item.optString("image");
                coverPhoto = item.has("coverPhoto") ? Config.imageDomain() + item.optString("coverPhoto") : null;
            }

            public int describeContents() {
                return 0;
            }

            /**
             * The order id, followerCount, name, bio, image, coverPhoto must match the Parcel
             * constructor.
             */
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(id);
                dest.writeInt(followerCount);
                dest.writeString(name);
                dest.writeString(bio);
                dest.writeString(image);
                dest.writeString(coverPhoto);
            }

            public AuthorItem(Parcel in) {
                id = in.readInt();
                followerCount = in.readInt();
                name = in.readString();
                bio = in.readString();
                image = in.readString();
                coverPhoto = in.readString();
            }

            public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
                public AuthorItem createFromParcel(Parcel in) {
                    return new AuthorItem(in);
                }

                public AuthorItem[] newArray(int size) {
                    return new AuthorItem[size];
                }
            };
        }

    }

    /**
     * A named image with a width and height, which default to an empty name and 0 when missing
     * from JSON. The three-argument constructor builds one directly without JSON.
     */
    public static class ImageValue implements Parcelable {
        public String name;
        public int width;
        public int height;

        public ImageValue(JSONObject item) throws Exception {
            name = item.optString("name");
            width = item.optInt("width");
            height = item.optInt("height");
        }

        public ImageValue(String name, int width, int height) {
            this.name = name;
            this.width = width;
            this.height = height;
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeInt(width);
            dest.writeInt(height);
        }

        public ImageValue(Parcel in) {
            name = in.readString();
            width = in.readInt();
            height = in.readInt();
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public ImageValue createFromParcel(Parcel in) {
                return new ImageValue(in);
            }

            public ImageValue[] newArray(int size) {
                return new ImageValue[size];
            }
        };
    }

    public static class TagsItem implements Parcelable {
        public String[] value;

        public TagsItem(JSONArray jsonArray) throws Exception {
            // A missing tags array is replaced by an array with one empty tag, so a missing array
            // yields exactly one entry while an empty array yields none.
            if (jsonArray == null) {
                jsonArray = new JSONArray();
                jsonArray.put("");
            }

            value = new String[jsonArray.length()];
            // Each tag gets a '#' prefix: ["news","sport"] becomes ["#news","#sport"], and the
            // missing-array case yields ["#"].
            for (int i = 0; i < jsonArray.length(); i++) {
                value[i] = "#" + jsonArray.getString(i);
            }
        }

        public int describeContents() {
            return 0;
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringArray(value);
        }

        /**
         * createStringArray returns the array written by writeStringArray, including null when
         * value was null.
         */
        public TagsItem(Parcel in) {
            value = in.createStringArray();
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public TagsItem createFromParcel(Parcel in) {
                return new TagsItem(in);
            }

            public TagsItem[] newArray(int size) {
                return new TagsItem[size];
            }
        };
    }

    /**
     * Holds the x2 and x3 size variants of one image and an optional gif variant, each as an
     * ImageItem.
     */
    public static class FeedImageContainer implements Parcelable {

        public ImageItem imageItemX2;
        public ImageItem imageItemX3;
        public ImageItem gif;

        public FeedImageContainer(JSONObject item) throws Exception {
            // x3 and x2 are required and throw when missing; gif is optional and stays null when
            // its key is absent.
            imageItemX3 = new ImageItem(item.getJSONObject("x3"));
            imageItemX2 = new ImageItem(item.getJSONObject("x2"));
            if (item.has("gif"))
                gif = new ImageItem(item.getJSONObject("gif"));
        }

        public int describeContents() {
            return 0;
        }

        /**
         * Writes x2 then x3, the order in which the Parcel constructor reads them back.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(imageItemX2, 1);
            dest.writeParcelable(imageItemX3, 1);
        }

        public FeedImageContainer(Parcel in) {
            imageItemX2 = in.readParcelable(getClass().getClassLoader());
            imageItemX3 = in.readParcelable(getClass().getClassLoader());
        }

        public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
            public FeedImageContainer createFromParcel(Parcel in) {
                return new FeedImageContainer(in);
            }

            public FeedImageContainer[] newArray(int size) {
                return new FeedImageContainer[size];
            }
        };

    }
}
