/*
 * Shows one LanguageCode passed in the launching intent's extras under "language": its image via
 * Coil, its name and its description. It then stores the name under "lastVisited" in the
 * "LAST_VISITED" preferences, which LanguageAdapter compares on each bind to grey that row.
 */
package com.belvivo.languagecodelist

import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import coil3.SingletonImageLoader
import coil3.request.ImageRequest
import coil3.request.target

import com.belvivo.languagecodelist.BBDD.tablas.LanguageCode

class LanguageDetailActivity : AppCompatActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_language_detail)

        val language = intent.extras?.let{
            // API 33 added the typed getParcelable and older versions have only the untyped one,
            // so both branches are needed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                it.getParcelable("language", LanguageCode::class.java)
            }else{
                it.getParcelable("language")

            }
        }

        val ivLogoDetail = findViewById<ImageView>(R.id.ivLogoDetail)
        val tvNameDetail = findViewById<TextView>(R.id.tvNameDetail)
        val tvDescriptionDetail = findViewById<TextView>(R.id.tvDescriptionDetail)

        // With no extras or no parcel, language is null, so both texts are set to null and the
        // image request gets null data.
        val url = language?.image

        val imageLoader = SingletonImageLoader.get(ivLogoDetail.context)
        val request = ImageRequest.Builder(ivLogoDetail.context)
            .data(url)
            .target(ivLogoDetail)
            .build()

        imageLoader.enqueue(request)

        tvNameDetail.text = language?.name
        tvDescriptionDetail.text = language?.description

        language?.let {
            val sharedPref = getSharedPreferences("LAST_VISITED", MODE_PRIVATE)
            val editor = sharedPref.edit()
            editor.putString("lastVisited", it.name)
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so MainActivity's rebind in onResume already sees the new name.
            editor.apply()
        }

    }
}
