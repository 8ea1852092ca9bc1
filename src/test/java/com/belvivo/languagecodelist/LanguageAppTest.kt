/*
 * Runs the app under Robolectric and checks what a user sees. Each test launches the manifest's
 * launcher activity and waits for the ten starting languages. It then acts through the views, the
 * view model or the repository, and checks the list, dialogs, toasts, preferences and the
 * analytics log. Room and Coil deliver on other threads, so checks go through waitUntil, which
 * idles the main looper, tests, sleeps and retries. After each test the database singleton is
 * closed and cleared, so the next test's getDatabase opens a new instance.
 */
package com.belvivo.languagecodelist

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.serviceLoaderEnabled
import com.belvivo.languagecodelist.BBDD.LanguageDataBase
import com.belvivo.languagecodelist.BBDD.repository.LanguageRepository
import com.belvivo.languagecodelist.BBDD.tablas.LanguageCode
import com.belvivo.languagecodelist.viewmodel.LanguageViewModel
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LanguageAppTest {
    /**
     * The ten names the app starts with, in the name order the list shows them.
     */
    private val samples = listOf("C++", "Go", "Java", "JavaScript", "Kotlin", "PHP", "Python", "Rust", "Swift", "TypeScript")
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Built on the same getDatabase singleton as the activity, so rows written here reach the
     * shown list. It is lazy, so the database opens only in tests that touch it.
     */
    private val repository by lazy { LanguageRepository(LanguageDataBase.getDatabase(context).languageDao()) }

    /**
     * Runs before each test and replaces the app-wide Coil loader.
     */
    @Before
    fun keepImagesOnThisMachine() {
        // Without the network fetcher the samples' outside logo URLs fail at once; file: URLs still load.
        SingletonImageLoader.setUnsafe(ImageLoader.Builder(context).serviceLoaderEnabled(false).build())
    }

    @After
    fun resetDatabase() {
        // INSTANCE is read and written by reflection; get(null) and set(null, null) treat it as a
        // static field. A test that never opened the database leaves it null, and nothing is
        // closed.
        val instance = LanguageDataBase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }
        (instance.get(null) as LanguageDataBase?)?.close()
        instance.set(null, null)
    }

    /** Starts the activity that an intent names, as Android does. */
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().get()

    /** Starts the manifest's launcher activity and waits for the ten samples. */
    private fun startApp(): Activity {
        val activity = open(context.packageManager.getLaunchIntentForPackage(context.packageName)!!)
        // The ten rows arrive from Room after setup, not during it.
        waitUntil { activity.shownNames().size == 10 }
        return activity
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Allows at most 250 rounds of 20 ms, about five seconds, then fails the test.
        repeat(250) {
            shadowOf(getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("condition not met in time")
    }

    /**
     * Reads the adapter's list, which can change before the rows are laid out again; row() gives
     * the laid-out views.
     */
    private fun Activity.shownList() = (findViewById<RecyclerView>(R.id.rvLanguages).adapter as LanguageAdapter).currentList
    private fun Activity.shownNames() = shownList().map { it.name }

    private fun Activity.row(position: Int): View {
        // Idles first so that pending layout passes run; the !! fails the test if that position
        // has no view holder.
        shadowOf(getMainLooper()).idle()
        return findViewById<RecyclerView>(R.id.rvLanguages).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /**
     * Each message reads "name: key=value, ...", with keys sorted as logEvent formats them.
     */
    private fun analyticsEvents() = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

    @Test
    fun startShowsTheTenSamplesInNameOrder() {
        assertEquals(samples, startApp().shownNames())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // Coil decodes with ImageDecoder, which needs native graphics
    fun rowShowsNameCategoryAndTheLogoLoadedFromItsUrl() {
        // A real 8×8 PNG on disk, so the file: URL loads without network access.
        val logo = File.createTempFile("logo", ".png").apply { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", this) }
        val activity = startApp()
        runBlocking { repository.insert(LanguageCode(name = "Ada", category = "Sistemas", image = "file://$logo")) }
        // "Ada" sorts before "C++", so it lands at row 0. Waiting for a drawable means Coil has
        // finished loading the logo.
        waitUntil { activity.shownNames().first() == "Ada" && activity.row(0).findViewById<ImageView>(R.id.ivLogo).drawable != null }
        assertEquals("Ada", activity.row(0).findViewById<TextView>(R.id.tvNombre).text.toString())
        assertEquals("Sistemas", activity.row(0).findViewById<TextView>(R.id.tvCategoria).text.toString())
    }

    @Test
    fun filterKeepsNamesContainingTheTextIgnoringCase() {
        val activity = startApp()
        val filter = activity.findViewById<EditText>(R.id.etFilter)
        filter.setText("SCRIPT")
        // No waiting is needed: the text change filters the list at once. "SCRIPT" matches only
        // JavaScript and TypeScript when case is ignored.
        assertEquals(listOf("JavaScript", "TypeScript"), activity.shownNames())
        filter.setText("")
        assertEquals(samples, activity.shownNames())
    }

    /**
     * Opens the add dialog with the tvBotonAgregar button and fills its three fields. The caller
     * chooses which button to press.
     */
    private fun Activity.fillAddDialog(name: String, category: String, url: String): AlertDialog {
        findViewById<TextView>(R.id.tvBotonAgregar).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.findViewById<EditText>(R.id.etName).setText(name)
        dialog.findViewById<EditText>(R.id.etCategory).setText(category)
        dialog.findViewById<EditText>(R.id.etUrl).setText(url)
        return dialog
    }

    @Test
    fun addInsertsTheLanguageInNameOrderAndLogsIt() {
        val activity = startApp()
        activity.fillAddDialog("Lua", "Scripting", "file:///lua.png").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The new row and the log line arrive separately, so the test waits for both.
        waitUntil { activity.shownNames().size == 11 && analyticsEvents().isNotEmpty() }
        // "Lua" falls between "Kotlin" and "PHP".
        assertEquals((samples + "Lua").sorted(), activity.shownNames())
        assertEquals(listOf("language_added: category=Scripting, name=Lua"), analyticsEvents())
    }

    @Test
    fun addWithABlankFieldInsertsNothingAndCancelCloses() {
        val activity = startApp()
        // The category holds only spaces, so whitespace counts as blank, not just an empty field.
        activity.fillAddDialog("Lua", "   ", "file:///lua.png").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        assertEquals("Todos los campos son obligatorios", ShadowToast.getTextOfLatestToast())
        // Checks the table itself, not the shown list.
        assertEquals(samples, runBlocking { repository.allLanguages.first() }.map { it.name })

        val dialog = activity.fillAddDialog("Lua", "Scripting", "file:///lua.png")
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        // Neither the rejected add nor the cancelled one logs an event.
        assertTrue(analyticsEvents().isEmpty())
    }

    @Test
    fun deleteRemovesTheRowAsDisplayedInAFilteredListAndLogsIt() {
        val activity = startApp()
        // This button belongs to row 0 before the filter changes the rows.
        val firstDelete = activity.row(0).findViewById<TextView>(R.id.tvBotonEliminar)
        activity.findViewById<EditText>(R.id.etFilter).setText("script")
        // Tapped while the rows wait to be laid out again, a delete does nothing.
        firstDelete.performClick()
        // After idling, the filtered rows are JavaScript and TypeScript, so position 1 is
        // TypeScript.
        activity.row(1).findViewById<TextView>(R.id.tvBotonEliminar).performClick()
        waitUntil { activity.shownNames().size == 9 && analyticsEvents().isNotEmpty() }
        // The expected names are the whole table minus TypeScript, not the filtered pair: the
        // table's next emission replaces the filtered rows.
        assertEquals(samples - "TypeScript", activity.shownNames())
        assertEquals(listOf("language_deleted: category=Frontend/Backend, name=TypeScript"), analyticsEvents())
    }

    @Test
    fun deleteAllEmptiesTheTableAndTheSamplesComeBack() {
        val activity = startApp()
        // No factory is given. This works only because the activity has already created its view
        // model, and the provider returns that same instance from the activity's store.
        val viewModel = ViewModelProvider(activity as MainActivity)[LanguageViewModel::class.java]
        viewModel.insert(LanguageCode(name = "Zig", category = "Sistemas", image = "file:///zig.png"))
        waitUntil { activity.shownNames().size == 11 }
        viewModel.deleteAll()
        // The test waits for exactly the ten names, so the empty table must have been filled with
        // the samples again.
        waitUntil { activity.shownNames() == samples }
    }

    @Test
    fun tappingARowOpensItsDetailAndRecordsTheVisit() {
        val activity = startApp()
        activity.row(0).performClick()
        // Robolectric only records the started intent, so open() builds the detail activity from
        // it.
        val detail = open(shadowOf(activity).nextStartedActivity)
        assertEquals("C++", detail.findViewById<TextView>(R.id.tvNameDetail).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.tvDescriptionDetail).text.startsWith("C++ es un lenguaje poderoso"))
        val visits = context.getSharedPreferences("LAST_VISITED", Context.MODE_PRIVATE)
        // The detail screen stores the shown name under lastVisited in the LAST_VISITED
        // preferences.
        assertEquals("C++", visits.getString("lastVisited", null))

        // Without a language nothing is recorded.
        Robolectric.buildActivity(LanguageDetailActivity::class.java, Intent()).setup()
        // An intent with no extras leaves the stored visit unchanged.
        assertEquals("C++", visits.getString("lastVisited", null))
    }

    @Test
    fun theLastVisitedRowIsGreyAndTheOthersWhite() {
        val first = startApp()
        // Row 1 is Go, so Go becomes the last visited language.
        first.row(1).performClick()
        open(shadowOf(first).nextStartedActivity)
        // A second launch reads the stored visit when it binds the rows.
        val activity = startApp()
        assertEquals(ContextCompat.getColor(context, R.color.grey), (activity.row(1).background as ColorDrawable).color)
        assertEquals(ContextCompat.getColor(context, R.color.white), (activity.row(0).background as ColorDrawable).color)
    }

    @Test
    fun swipeToRefreshHidesTheSpinnerAndLeavesTheList() {
        val activity = startApp()
        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipe)
        swipe.isRefreshing = true
        // The listener the activity registered sits in a private field with no public getter, so
        // it is read by reflection and called directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        // The refresh handler turns the spinner off before returning.
        assertFalse(swipe.isRefreshing)
        assertEquals(samples, activity.shownNames())
    }

    @Test
    fun repositoryUpdateChangesAStoredRowAndTheListShowsIt() {
        val activity = startApp()
        val go = activity.shownList().first { it.name == "Go" }
        // copy keeps every field except the category, so the update targets the stored Go row.
        runBlocking { repository.update(go.copy(category = "Backend/Nube")) }
        waitUntil { activity.shownList().first { it.name == "Go" }.category == "Backend/Nube" }
    }
}
