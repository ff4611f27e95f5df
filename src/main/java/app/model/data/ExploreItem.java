/*
 * Builds an explore page model from one JSON array, and exploreType decides what that array holds.
 * The array is parsed as sections, authors, top contents, seven-day top contents or editorials,
 * reusing FeedItem's nested parsers. Only the matching list receives items, and the other four
 * stay empty. Each editorial parses its own itemList into FeedItems, so one malformed entry
 * anywhere fails the whole constructor.
 */
package app.model.data;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExploreItem {
    public ArrayList<FeedItem.HeadItem.SectionItem> sections;
    public ArrayList<FeedItem.HeadItem.AuthorItem> authors;
    public ArrayList<FeedItem> topContents;
    public ArrayList<FeedItem> topContents7Days;
    public ArrayList<EditorialItem> editorials;

    /**
     * A named group of feed items. id, guid, name and image default to 0 or an empty string when
     * missing.
     */
    public static class EditorialItem {
        public final int itemId;
        public final String itemGuid;
        public final String itemName;
        public final String itemImage;
        public final ArrayList<FeedItem> itemList;

        public EditorialItem(JSONObject jsonObject) throws Exception {
            itemId = jsonObject.optInt("id");
            itemGuid = jsonObject.optString("guid");
            itemName = jsonObject.optString("name");
            itemImage = jsonObject.optString("image");
            // itemList is required: a missing array throws, and so does any entry that fails to
            // parse as a FeedItem, aborting the whole editorial.
            JSONArray data = jsonObject.getJSONArray("itemList");
            itemList = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                final FeedItem item = new FeedItem(data.getJSONObject(i));
                itemList.add(item);
            }
        }

    }

    /**
     * The no-argument form leaves all five lists null, whereas the parsing constructor always
     * allocates them.
     */
    public ExploreItem(){

    }
    public ExploreItem(JSONArray jsonArray, int exploreType) throws Exception {
        System.out.println("-------------------------- test");
        sections = new ArrayList<>();
        authors = new ArrayList<>();
        topContents = new ArrayList<>();
        topContents7Days = new ArrayList<>();
        editorials = new ArrayList<>();

        // Type codes: 0 fills sections, 1 authors, 2 topContents, 4 topContents7Days and 3
        // editorials. Any other value returns five empty lists.
        if(exploreType == 0){
            for(int i = 0; i < jsonArray.length(); i++){
                final FeedItem.HeadItem.SectionItem sectionItem = new FeedItem.HeadItem.SectionItem(jsonArray.getJSONObject(i));
                sections.add(sectionItem);
            }
        } else if(exploreType == 1){
            for(int i = 0; i < jsonArray.length(); i++){
                final FeedItem.HeadItem.AuthorItem authorItem = new FeedItem.HeadItem.AuthorItem(jsonArray.getJSONObject(i));
                authors.add(authorItem);
            }
        } else if(exploreType == 2){
            for(int i = 0; i < jsonArray.length(); i++){
                final FeedItem feedItem = new FeedItem(jsonArray.getJSONObject(i));
                topContents.add(feedItem);
            }
        } else if(exploreType == 4){
            for(int i = 0; i < jsonArray.length(); i++){
                final FeedItem feedItem = new FeedItem(jsonArray.getJSONObject(i));
                topContents7Days.add(feedItem);
            }
        } else if(exploreType == 3){
            for(int i = 0; i < jsonArray.length(); i++){
                final EditorialItem editorialItem = new EditorialItem(jsonArray.getJSONObject(i));
                editorials.add(editorialItem);
            }
        }
    }
}
