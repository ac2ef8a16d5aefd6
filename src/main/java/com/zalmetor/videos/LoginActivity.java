// placeholder: owned by area 4
package com.zalmetor.videos;

import androidx.appcompat.app.AppCompatActivity;

public class LoginActivity extends AppCompatActivity {
}
