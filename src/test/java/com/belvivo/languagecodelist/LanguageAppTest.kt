package com.belvivo.languagecodelist

import android.app.Activity
import android.os.Looper.getMainLooper
import androidx.recyclerview.widget.RecyclerView
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.serviceLoaderEnabled
import com.belvivo.languagecodelist.BBDD.LanguageDataBase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LanguageAppTest {
    private val samples = listOf("C++", "Go", "Java", "JavaScript", "Kotlin", "PHP", "Python", "Rust", "Swift", "TypeScript")

    @Before
    fun keepImagesOnThisMachine() {
        // Without the network fetcher the samples' outside logo URLs fail at once; file: URLs still load.
        SingletonImageLoader.setUnsafe(ImageLoader.Builder(RuntimeEnvironment.getApplication()).serviceLoaderEnabled(false).build())
    }

    @After
    fun resetDatabase() {
        val instance = LanguageDataBase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (instance.get(null) as LanguageDataBase?)?.close()
        instance.set(null, null)
    }

    private fun startApp(): Activity {
        val context = RuntimeEnvironment.getApplication()
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }

    private fun waitUntil(condition: () -> Boolean) {
        repeat(250) {
            shadowOf(getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("condition not met in time")
    }

    private fun Activity.shownNames() =
        (findViewById<RecyclerView>(R.id.rvLanguages).adapter as LanguageAdapter).currentList.map { it.name }

    @Test
    fun startShowsTheTenSamplesInNameOrder() {
        val activity = startApp()
        waitUntil { activity.shownNames().size == 10 }
        assertEquals(samples, activity.shownNames())
    }
}
