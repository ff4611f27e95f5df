/*
 * Binds a RegisterProfile to a profile header row. The constructor looks up the name text, the
 * circular avatar and the change icon. setData shows the full name, loads the avatar or a default
 * image, and makes a tap on the avatar open the photo upload screen.
 */
package app.model.view;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.imageupload.UploadPhotoViewController;
import app.model.data.RegisterProfile;
import app.org.RequestManager;

import com.android.volley.toolbox.ImageLoader;
import com.lorvanix.penguen.R;
import com.mikhaellopez.circularimageview.CircularImageView;

public class ProfileView {

    final TextView name;
    final CircularImageView profileImage;
    final ImageView changeIcon;

    public ProfileView(View view)
    {
        name = (TextView) view.findViewById(R.id.name_text);
        profileImage = (CircularImageView) view.findViewById(R.id.profile_image);
        changeIcon = (ImageView) view.findViewById(R.id.changeIcon);
    }

    public void setData(RegisterProfile user)
    {
        // Name and Surname are joined by one space; a null field is rendered as "null" by string
        // concatenation.
        name.setText(user.Name + " " + user.Surname);
        profileImage.setBorderColor(ContextCompat.getColor(profileImage.getContext(), R.color.grey));
        ImageLoader imageLoader = RequestManager.getInstance(profileImage.getContext()).getImageLoader();
        String url = user.getAvatarUrl();
        // Only a url longer than four characters is requested. Otherwise ic_default is set
        // directly, and the same drawable shows while loading and on error.
        if(url != null && url.length() > 4) {
            imageLoader.get(url, ImageLoader.getImageListener(profileImage, R.drawable.ic_default, R.drawable.ic_default));
        }
        else
        {
            profileImage.setImageResource(R.drawable.ic_default);
        }

        // Each bind installs a fresh listener that starts UploadPhotoViewController from the
        // avatar's context.
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentUploadPhoto= new Intent(profileImage.getContext(), UploadPhotoViewController.class);
                profileImage.getContext().startActivity(intentUploadPhoto);
            }
        });
    }
}
