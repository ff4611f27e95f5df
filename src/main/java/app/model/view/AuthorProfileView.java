/*
 * Fills an author profile header from an AuthorItem. The constructor caches the name, round
 * profile image, network cover image and change icon, and setData writes the author's data into
 * them. Both images load through the ImageLoader held by RequestManager.
 */
package app.model.view;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.model.data.FeedItem;
import app.org.RequestManager;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.lorvanix.penguen.R;
import com.mikhaellopez.circularimageview.CircularImageView;

public class AuthorProfileView {
    final TextView name;
    final CircularImageView profileImage;
    final NetworkImageView coverImage;
    final ImageView changeIcon;

    public AuthorProfileView(View convertView) {
        name = (TextView) convertView.findViewById(R.id.name_text);
        profileImage = (CircularImageView) convertView.findViewById(R.id.profile_image);
        coverImage = (NetworkImageView) convertView.findViewById(R.id.cover_image);
        changeIcon = (ImageView) convertView.findViewById(R.id.changeIcon);
    }

    public void setData(FeedItem.HeadItem.AuthorItem authorItem){
        // The change icon is hidden again on every bind.
        changeIcon.setVisibility(View.GONE);
        name.setText(authorItem.name);


        profileImage.setBorderColor(ContextCompat.getColor(profileImage.getContext(), R.color.grey));

        ImageLoader imageLoader = RequestManager.getInstance(profileImage.getContext()).getImageLoader();

        // Unlike announcement images, authorItem.image is used as a complete URL with no domain
        // prefix, and ic_default covers both loading and failure.
        imageLoader.get(authorItem.image,
                ImageLoader.getImageListener(profileImage, R.drawable.ic_default, R.drawable.ic_default));


        // With no cover photo the cover view is not touched and keeps whatever it showed before.
        if (authorItem.coverPhoto != null) {
            coverImage.setImageUrl(authorItem.coverPhoto, RequestManager.getInstance(coverImage.getContext()).getImageLoader());
        }
    }
}
