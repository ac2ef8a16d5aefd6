// placeholder: owned by area 4
package com.zalmetor.videos;

public class MainActivity extends androidx.appcompat.app.AppCompatActivity {
}
