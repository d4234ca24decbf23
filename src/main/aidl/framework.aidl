parcelable android.app.Notification;
parcelable android.content.Intent;
parcelable android.graphics.Bitmap;
