// placeholder: owned by area 6
package com.zalmetor.videos;

public class QuotesByCategory extends androidx.appcompat.app.AppCompatActivity {
}
