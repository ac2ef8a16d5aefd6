// placeholder: owned by area 7
package com.zalmetor.videos;

public class QuoteDetailsText extends androidx.appcompat.app.AppCompatActivity {
}
