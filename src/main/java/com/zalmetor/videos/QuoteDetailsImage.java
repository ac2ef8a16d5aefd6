// placeholder: owned by area 7
package com.zalmetor.videos;

public class QuoteDetailsImage extends androidx.appcompat.app.AppCompatActivity {
}
