// placeholder: owned by area 6
package com.zalmetor.videos;

public class SearchQuotes extends androidx.appcompat.app.AppCompatActivity {
}
