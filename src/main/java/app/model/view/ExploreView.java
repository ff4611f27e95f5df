/*
 * Builds the horizontal strips of the explore screen. Each of the four strip holders (top
 * contents, authors, sections, editorial) finds a header and a RecyclerView in its row. It gives
 * the RecyclerView a one-row horizontal grid and the item offset decoration, and on setData wraps
 * a copy of the relevant list in a new CategoryAdapter with a type code. That type code alone
 * decides which layout the adapter inflates, how it casts each entry and which screen a tap opens:
 * FeedDetail for feed items, ProfileAuthor for authors. The see-all labels start TagFeed with
 * extras that name the author, section, editorial or sort order.
 */
package app.model.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.Config;
import app.FeedDetail;
import app.ProfileAuthor;
import app.TagFeed;
import app.model.data.ExploreItem;
import app.model.data.FeedItem;
import app.org.RequestManager;
import app.org.Static;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorvanix.penguen.R;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class ExploreView {
    /**
     * Adds the same horizontal padding to the left and right of every item and none above or
     * below, so neighbouring cells are separated by twice the offset. With an offset of 8 px the
     * gap between cells is 16 px, and the first and last cells sit 8 px from the strip edges.
     */
    public static class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

        /**
         * Offset in pixels applied to each horizontal side.
         */
        private int mItemOffset;

        public ItemOffsetDecoration(int itemOffset) {
            mItemOffset = itemOffset;
        }

        /**
         * Reads a dimension resource and converts it to whole pixels for the current screen
         * density before delegating to the pixel constructor.
         */
        public ItemOffsetDecoration(Context context, int itemOffsetId) {
            this(context.getResources().getDimensionPixelSize(itemOffsetId));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Overwrites whatever the superclass put into outRect, and only the left and right
            // sides get a value.
            outRect.set(mItemOffset, 0, mItemOffset, 0);
        }
    }


    /**
     * One horizontal strip of items. The type decides both the layout and how each entry of
     * adapterList is cast. Type 0 is a section of FeedItems whose first cell also shows the image
     * URL passed as firstItem. Type 1 holds AuthorItems. Type 2 holds top FeedItems. Type 3 holds
     * editorial FeedItems.
     */
    protected static class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Entries are cast per type: FeedItem for types 0, 2 and 3, AuthorItem for type 1.
         */
        private List<Object> adapterList;
        private int type;
        /**
         * Only read for type 0, where it is cast to String and used as the first cell's section
         * image URL.
         */
        private Object firstItem;

        public CategoryAdapter(List<Object> itemList, Object firstItem, int type) {
            super();
            this.type = type;
            adapterList = itemList;
            this.firstItem = firstItem;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;

            // The layout is chosen by the adapter's type, not by viewType, so every cell in one
            // strip uses the same layout: author strips get author_item and all feed strips get
            // explore_item.
            if (type == 2 || type == 0 || type == 3) {
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_item, parent, false);
                holder = new Holder(layoutView);
            } else if (type == 1) {
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.author_item, parent, false);
                holder = new Holder(layoutView);
            }

            return holder;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // The holder may be recycled from another position, so the branches below set
            // visibility explicitly rather than relying on earlier state.
            final Object item = adapterList.get(position);
            final Holder viewHolder = (Holder) holder;

            if (type == 2) {
                FeedItem feedItem = (FeedItem) item;

                // Caricatures use imageLayout with an image. Any other type uses textLayout with text
                // from headItem and its author.
                if (feedItem.type.equals("caricature")) {
                    viewHolder.imageLayout.setVisibility(View.VISIBLE);
                    viewHolder.textLayout.setVisibility(View.GONE);
                    // Hidden first and shown again only for gif caricatures, so a recycled holder
                    // does not keep the icon from a previous item.
                    viewHolder.gifIcon.setVisibility(View.GONE);

                    // Caricatures without image containers only switch layouts, and no image is
                    // requested for them.
                    if (feedItem.feedImageContainers != null && feedItem.feedImageContainers.length > 0) {

                        // The chosen image supplies the file name appended to the domain and item
                        // path, plus the width and height used to size the cell.
                        FeedItem.ImageValue img = Static.GetFeedItemImage(feedItem, false, 0, "explore");

                        viewHolder.image.setDefaultImageResId(R.drawable.download_default);
                        viewHolder.image.setImageUrl(Config.imageDomain() + feedItem.path + img.name, RequestManager.getInstance(viewHolder.image.getContext()).getImageLoader());
                        viewHolder.image.getLayoutParams().height = (int) (180 * Static.SCREEN_DENSITY);
                        // Height is fixed at 180 dp and width follows the image's aspect ratio. A
                        // 400 x 300 image at a density of 2 gives a height of 360 px and a width
                        // of 400/300 x 180 x 2 = 480 px. The 1.d factors force floating-point
                        // division, so ratios below one are not truncated to zero.
                        viewHolder.image.getLayoutParams().width = (int) ((1.d * img.width / img.height) * 1.d * 180 * Static.SCREEN_DENSITY);

                        if (feedItem.caricatureType.equals("gif"))
                            viewHolder.gifIcon.setVisibility(View.VISIBLE);

                    }

                } else {

                    viewHolder.textLayout.setVisibility(View.VISIBLE);
                    viewHolder.imageLayout.setVisibility(View.GONE);

                    viewHolder.headerText.setText(feedItem.headItem.authorItem.name);
                    viewHolder.titleText.setText(feedItem.headItem.title);
                    viewHolder.previewText.setText(feedItem.itemTextPreview);

                }
            } else if (type == 1) {
                // Author cells load the author image as a full URL, with ic_default for loading
                // and error, and show the author's name in imageText.
                FeedItem.HeadItem.AuthorItem author = (FeedItem.HeadItem.AuthorItem) item;

                ImageLoader imageLoader = RequestManager.getInstance(viewHolder.authorImage.getContext()).getImageLoader();

                imageLoader.get(author.image,
                        ImageLoader.getImageListener(viewHolder.authorImage, R.drawable.ic_default, R.drawable.ic_default));

                viewHolder.imageText.setText(author.name);

            } else if (type == 0) {

                FeedItem feedItem = (FeedItem) item;

                // Only the first cell of a section strip shows the section's own image, as a 170
                // dp square ahead of its first item. The other cells hide it, which also clears it
                // from holders recycled from position 0. The null check covers layouts without
                // imageView0.
                if (position == 0 && viewHolder.sectionImage != null) {
                    viewHolder.sectionImage.setImageUrl((String) firstItem, RequestManager.getInstance(viewHolder.image.getContext()).getImageLoader());
                    viewHolder.sectionImage.getLayoutParams().height = (int) (170 * Static.SCREEN_DENSITY);
                    viewHolder.sectionImage.getLayoutParams().width = (int) (170 * Static.SCREEN_DENSITY);
                    viewHolder.sectionImage.setVisibility(View.VISIBLE);
                } else if (viewHolder.sectionImage != null)
                    viewHolder.sectionImage.setVisibility(View.GONE);

                // Same caricature/text split as the top-contents branch, except that the gif icon
                // is not touched here.
                if (feedItem.type.equals("caricature")) {

                    viewHolder.imageLayout.setVisibility(View.VISIBLE);
                    viewHolder.textLayout.setVisibility(View.GONE);

                    if (feedItem.feedImageContainers != null && feedItem.feedImageContainers.length > 0) {

                        FeedItem.ImageValue img = Static.GetFeedItemImage(feedItem, false, 0, "explore");

                        viewHolder.image.setDefaultImageResId(R.drawable.download_default);
                        viewHolder.image.setImageUrl(Config.imageDomain() + feedItem.path + img.name, RequestManager.getInstance(viewHolder.image.getContext()).getImageLoader());
                        viewHolder.image.getLayoutParams().height = (int) (180 * Static.SCREEN_DENSITY);
                        viewHolder.image.getLayoutParams().width = (int) ((1.d * img.width / img.height) * 1.d * 180 * Static.SCREEN_DENSITY);

                    }

                } else {

                    viewHolder.textLayout.setVisibility(View.VISIBLE);
                    viewHolder.imageLayout.setVisibility(View.GONE);

                    viewHolder.headerText.setText(feedItem.headItem.authorItem.name);
                    viewHolder.titleText.setText(feedItem.headItem.title);
                    viewHolder.previewText.setText(feedItem.itemTextPreview);

                }
            } else if (type == 3) {
                FeedItem feedItem = (FeedItem) item;

                if (feedItem.type.equals("caricature")) {
                    viewHolder.imageLayout.setVisibility(View.VISIBLE);
                    viewHolder.textLayout.setVisibility(View.GONE);

                    // Editorial caricatures load the image but keep the layout's own size, unlike
                    // the other feed strips, which force a 180 dp height.
                    if (feedItem.feedImageContainers != null && feedItem.feedImageContainers.length > 0) {

                        FeedItem.ImageValue img = Static.GetFeedItemImage(feedItem, false, 0, "explore");

                        viewHolder.image.setDefaultImageResId(R.drawable.download_default);
                        viewHolder.image.setImageUrl(Config.imageDomain() + feedItem.path + img.name, RequestManager.getInstance(viewHolder.image.getContext()).getImageLoader());

                    }

                } else {

                    viewHolder.textLayout.setVisibility(View.VISIBLE);
                    viewHolder.imageLayout.setVisibility(View.GONE);

                    viewHolder.headerText.setText(feedItem.headItem.authorItem.name);
                    viewHolder.titleText.setText(feedItem.headItem.title);
                    viewHolder.previewText.setText(feedItem.itemTextPreview);

                }
            }

            // A new listener is built on every bind and captures this position's item, so a
            // recycled holder's views always open the item bound last. Feed strips open FeedDetail
            // with the FeedItem under FEED, and author strips open ProfileAuthor with the
            // AuthorItem under AUTHOR.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (type == 2 || type == 0 || type == 3) {

                        Intent intent = new Intent(viewHolder.image.getContext(), FeedDetail.class);
                        intent.putExtra("FEED", (FeedItem) item);

                        viewHolder.image.getContext().startActivity(intent);

                    } else if (type == 1) {

                        Intent intent = new Intent(viewHolder.authorImage.getContext(), ProfileAuthor.class);
                        intent.putExtra("AUTHOR", (FeedItem.HeadItem.AuthorItem) item);

                        viewHolder.authorImage.getContext().startActivity(intent);

                    }

                }
            };

            // Fields for views absent from the inflated layout are null, so each one is checked
            // before the same listener is attached to every tappable view.
            if (viewHolder.image != null)
                viewHolder.image.setOnClickListener(listener);

            if (viewHolder.authorImage != null)
                viewHolder.authorImage.setOnClickListener(listener);

            if (viewHolder.headerText != null)
                viewHolder.headerText.setOnClickListener(listener);

            if (viewHolder.titleText != null)
                viewHolder.titleText.setOnClickListener(listener);

            if (viewHolder.previewText != null)
                viewHolder.previewText.setOnClickListener(listener);

        }

        @Override
        public int getItemCount() {
            return adapterList.size();
        }

        /**
         * Looks up every view either layout might hold. findViewById returns null for ids the
         * inflated layout lacks, so several fields stay null depending on the strip type.
         */
        public class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {

            public CircularImageView authorImage;
            public NetworkImageView image;
            public TextView imageText;

            public TextView headerText;
            public TextView titleText;
            public TextView previewText;
            public TextView gifIcon;

            public RelativeLayout imageLayout;
            public LinearLayout textLayout;

            public NetworkImageView sectionImage;

            public Holder(View itemView) {
                super(itemView);

                // Both layouts use imageView1 for their main image. Its runtime class decides
                // whether it is stored as authorImage (author cells) or image (feed cells), and
                // the other field stays null.
                if (itemView.findViewById(R.id.imageView1) instanceof CircularImageView)
                    authorImage = (CircularImageView) itemView.findViewById(R.id.imageView1);
                else
                    image = (NetworkImageView) itemView.findViewById(R.id.imageView1);

                imageText = (TextView) itemView.findViewById(R.id.textView1);
                headerText = (TextView) itemView.findViewById(R.id.textView2);
                titleText = (TextView) itemView.findViewById(R.id.textView3);
                previewText = (TextView) itemView.findViewById(R.id.textView4);
                gifIcon = (TextView) itemView.findViewById(R.id.gifIcon);
                imageLayout = (RelativeLayout) itemView.findViewById(R.id.layout1);
                textLayout = (LinearLayout) itemView.findViewById(R.id.layout2);

                sectionImage = (NetworkImageView) itemView.findViewById(R.id.imageView0);

            }

            @Override
            public void onClick(View view) {
            }

        }
    }


    /**
     * Strip of top FeedItems with a bold header and an optional see-all link. The constructor is
     * told once whether it shows the seven-day list or the general list.
     */
    public static class TopContentsView {
        public TextView headerText;
        public TextView sectionSeeAll;

        private CategoryAdapter mAdapter;
        //A RecyclerView field declaration
        private RecyclerView mRecyclerView;
        //The RecyclerView LayoutManager that we are using for displaying the contents in the RecyclerView
        private GridLayoutManager mGridLayoutManager;
        private boolean is7Days;

        public TopContentsView(View convertView, boolean is7Days) {

            this.is7Days = is7Days;

            headerText = (TextView) convertView.findViewById(R.id.textView1);

            mRecyclerView = (RecyclerView) convertView.findViewById(R.id.recycler_view);
            // Span count 1 with horizontal orientation lays the cells out as a single scrolling
            // row.
            mGridLayoutManager = new GridLayoutManager(convertView.getContext(), 1, LinearLayoutManager.HORIZONTAL, false);

            sectionSeeAll = (TextView) convertView.findViewById(R.id.sectionSeeAll);


            mRecyclerView.setLayoutManager(mGridLayoutManager);

            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            // The offset comes from R.dimen.item_offset, converted to pixels.
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(convertView.getContext(), R.dimen.item_offset);
            mRecyclerView.addItemDecoration(itemDecoration);

        }

        /**
         * Each call builds a new adapter over a fresh ArrayList copy of the chosen list, so later
         * additions to or removals from the ExploreItem's list do not reach the adapter. titleId
         * is a string resource shown bold through Html.fromHtml.
         */
        public void setData(ExploreItem exploreItem, int titleId, final FeedItem.HeadItem.AuthorItem authorItem, boolean enableSeeAll, final boolean sortByLikeCount) {

            headerText.setText(Html.fromHtml("<b>" + headerText.getContext().getString(titleId) + "</b>"));

            mAdapter = new CategoryAdapter(new ArrayList<Object>(is7Days ? exploreItem.topContents7Days : exploreItem.topContents), null, 2);

            mRecyclerView.setAdapter(mAdapter);

            // When see-all is disabled, the label is only hidden.
            if (enableSeeAll) {

                sectionSeeAll.setVisibility(View.VISIBLE);

                // With an author, the see-all screen receives that author along with the sort key;
                // without one, it receives only the sort key. sortByLikeCount selects LikeCount,
                // otherwise PublishDate.
                if (authorItem != null) {
                    sectionSeeAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(sectionSeeAll.getContext(), TagFeed.class);
                            intent.putExtra("AUTHOR", authorItem);
                            intent.putExtra("SORTBY", sortByLikeCount ? "LikeCount" : "PublishDate");

                            sectionSeeAll.getContext().startActivity(intent);
                        }
                    });


                } else {

                    sectionSeeAll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(sectionSeeAll.getContext(), TagFeed.class);
                            intent.putExtra("SORTBY", sortByLikeCount ? "LikeCount" : "PublishDate");

                            sectionSeeAll.getContext().startActivity(intent);

                        }
                    });

                }

            } else
                sectionSeeAll.setVisibility(View.GONE);

        }
    }

    /**
     * Strip of authors using adapter type 1, so its cells use the author layout and open
     * ProfileAuthor on tap. It has no see-all link.
     */
    public static class AuthorsView {
        public TextView headerText;

        private CategoryAdapter mAdapter;
        //A RecyclerView field declaration
        private RecyclerView mRecyclerView;
        //The RecyclerView LayoutManager that we are using for displaying the contents in the RecyclerView
        private GridLayoutManager mGridLayoutManager;

        public AuthorsView(View convertView) {

            headerText = (TextView) convertView.findViewById(R.id.textView1);

            mRecyclerView = (RecyclerView) convertView.findViewById(R.id.recycler_view);
            mGridLayoutManager = new GridLayoutManager(convertView.getContext(), 1, LinearLayoutManager.HORIZONTAL, false);


            mRecyclerView.setLayoutManager(mGridLayoutManager);

            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(convertView.getContext(), R.dimen.item_offset);
            mRecyclerView.addItemDecoration(itemDecoration);

        }

        /**
         * Replaces any previous adapter with one over a copy of exploreItem.authors, under a fixed
         * bold header.
         */
        public void setData(ExploreItem exploreItem) {

            headerText.setText(Html.fromHtml("<b>" + headerText.getContext().getString(R.string.authors_header) + "</b>"));

            mAdapter = new CategoryAdapter(new ArrayList<Object>(exploreItem.authors), null, 1);
            mRecyclerView.setAdapter(mAdapter);

        }
    }


    /**
     * Strip for one section. Its header shows the section name as plain text, and its first cell
     * carries the section image.
     */
    public static class SectionsView {
        public TextView headerText;
        public TextView sectionSeeAll;

        private CategoryAdapter mAdapter;
        //A RecyclerView field declaration
        private RecyclerView mRecyclerView;
        //The RecyclerView LayoutManager that we are using for displaying the contents in the RecyclerView
        private GridLayoutManager mGridLayoutManager;

        public SectionsView(View convertView) {

            headerText = (TextView) convertView.findViewById(R.id.textView1);
            sectionSeeAll = (TextView) convertView.findViewById(R.id.sectionSeeAll);

            mRecyclerView = (RecyclerView) convertView.findViewById(R.id.recycler_view);
            mGridLayoutManager = new GridLayoutManager(convertView.getContext(), 1, LinearLayoutManager.HORIZONTAL, false);

            mRecyclerView.setLayoutManager(mGridLayoutManager);

            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(convertView.getContext(), R.dimen.item_offset);
            mRecyclerView.addItemDecoration(itemDecoration);

        }

        public void setData(final FeedItem.HeadItem.SectionItem item) {

            headerText.setText(item.name);

            sectionSeeAll.setVisibility(View.VISIBLE);

            // item.image becomes the adapter's firstItem, which type 0 casts to String and shows
            // only in the cell at position 0.
            mAdapter = new CategoryAdapter(new ArrayList<Object>(item.itemList), item.image, 0);
            mRecyclerView.setAdapter(mAdapter);

            // The see-all label is always shown for sections, and it opens TagFeed with the whole
            // SectionItem under SECTION.
            sectionSeeAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(sectionSeeAll.getContext(), TagFeed.class);
                    intent.putExtra("SECTION", item);

                    sectionSeeAll.getContext().startActivity(intent);

                }
            });


        }
    }

    /**
     * Strip for one editorial list using adapter type 3, whose caricature images keep their layout
     * size.
     */
    public static class EditorialView {
        public TextView headerText;
        public TextView editorialSeeAll;

        private CategoryAdapter mAdapter;
        //A RecyclerView field declaration
        private RecyclerView mRecyclerView;
        //The RecyclerView LayoutManager that we are using for displaying the contents in the RecyclerView
        private GridLayoutManager mGridLayoutManager;

        public EditorialView(View convertView) {

            headerText = (TextView) convertView.findViewById(R.id.textView1);
            editorialSeeAll = (TextView) convertView.findViewById(R.id.sectionSeeAll);

            mRecyclerView = (RecyclerView) convertView.findViewById(R.id.recycler_view);
            mGridLayoutManager = new GridLayoutManager(convertView.getContext(), 1, LinearLayoutManager.HORIZONTAL, false);

            mRecyclerView.setLayoutManager(mGridLayoutManager);

            mRecyclerView.setItemAnimator(new DefaultItemAnimator());

            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(convertView.getContext(), R.dimen.item_offset);
            mRecyclerView.addItemDecoration(itemDecoration);

        }

        public void setData(final ExploreItem.EditorialItem item) {

            // The editorial name is wrapped in bold markup and rendered through Html.fromHtml.
            headerText.setText(Html.fromHtml("<b>" + item.itemName + "</b>"));

            mAdapter = new CategoryAdapter(new ArrayList<Object>(item.itemList), null, 3);
            mRecyclerView.setAdapter(mAdapter);

            editorialSeeAll.setVisibility(View.VISIBLE);

            // See all passes the editorial's guid under EDITORIAL and its name under
            // EDITORIAL_NAME rather than the item itself.
            editorialSeeAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(editorialSeeAll.getContext(), TagFeed.class);
                    intent.putExtra("EDITORIAL", item.itemGuid);
                    intent.putExtra("EDITORIAL_NAME", item.itemName);

                    editorialSeeAll.getContext().startActivity(intent);

                }
            });


        }
    }

}
