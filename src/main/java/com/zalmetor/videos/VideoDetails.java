// placeholder: owned by area 7
package com.zalmetor.videos;

public class VideoDetails extends androidx.appcompat.app.AppCompatActivity {
}
