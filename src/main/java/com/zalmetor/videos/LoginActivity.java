// placeholder: owned by area 4
package com.zalmetor.videos;

public class LoginActivity extends androidx.appcompat.app.AppCompatActivity {
}
