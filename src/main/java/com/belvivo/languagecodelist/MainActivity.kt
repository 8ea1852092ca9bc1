/*
 * Hosts the language list: it builds the adapter, the filter box, the swipe layout and the add
 * dialog, then feeds the adapter from LanguageViewModel.allLanguages. A row tap opens
 * LanguageDetailActivity with the item as a Parcelable. Delete taps and the dialog's add go
 * through the view model's delete and insert, and the changed list reaches the screen through the
 * same collection. The filter narrows the view model's current list by name, and onResume rebinds
 * rows so the grey highlight follows the last detail screen opened.
 */
package com.belvivo.languagecodelist

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.belvivo.languagecodelist.BBDD.LanguageDataBase
import com.belvivo.languagecodelist.BBDD.repository.LanguageRepository
import com.belvivo.languagecodelist.BBDD.tablas.LanguageCode
import com.belvivo.languagecodelist.viewmodel.LanguageViewModel
import com.belvivo.languagecodelist.viewmodel.LanguageViewModelFactory

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {
    /**
     * Set in initRecyclerView; onCreate must call that before the collector, the filter or
     * onResume touches it.
     */
    private lateinit var adapter: LanguageAdapter
    // ViewModel con factory
    private val languageViewModel : LanguageViewModel by viewModels {
        // The lambda runs only when no LanguageViewModel is stored yet for this activity, so the
        // repository and DAO are built once and survive configuration changes.
        LanguageViewModelFactory(
            LanguageRepository(
                LanguageDataBase.getDatabase(this).languageDao()
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Runs first because the later steps and the collector all use adapter.
        initRecyclerView()
        configSwipe()
        configFilter()

        findViewById<TextView>(R.id.tvBotonAgregar).setOnClickListener{
            createLanguageDialog()
        }

        // Cuando cambie la lista de lenguajes actualizar el adapter
        lifecycleScope.launch {
            // collectLatest drops an unfinished block when a newer list arrives; each emission
            // replaces the adapter's list whatever the filter field holds.
            languageViewModel.allLanguages.collectLatest {
                adapter.updateLanguages(it)
            }
        }
    }
    override fun onResume() {
        super.onResume()
        // Rebinds the rows on return from the detail screen, so the last visited grey is re-read.
        adapter.notifyDataSetChanged()
    }
    private fun initRecyclerView(){
        val rvLanguage = findViewById<RecyclerView>(R.id.rvLanguages)
        rvLanguage.layoutManager= LinearLayoutManager(this)
        // Starts empty, and the first real list comes from the allLanguages collector.
        // languageListener is a property initialised at construction, so it already exists here.
        adapter = LanguageAdapter(emptyList(),languageListener)
        rvLanguage.adapter = adapter
    }

    private fun configFilter() {
        val etFilter = findViewById<EditText>(R.id.etFilter)
        etFilter.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun onTextChanged(
                p0: CharSequence?,
                p1: Int,
                p2: Int,
                p3: Int
            ) {
            }

            override fun afterTextChanged(p0: Editable?) {
                // Filters the full list from allLanguages, not what the adapter currently shows, so
                // erasing letters widens the list again. An empty query keeps every item.
                val newList = languageViewModel.allLanguages.value.filter {
                    it.name.contains(p0.toString(), ignoreCase = true)
                }
                adapter.updateLanguages(newList)
            }

        })
    }

    private fun configSwipe() {
        val swipe = findViewById<SwipeRefreshLayout>(R.id.swipe)
        swipe.setColorSchemeResources(R.color.purple_200, R.color.purple_500, R.color.purple_700)
        swipe.setProgressBackgroundColorSchemeColor(ContextCompat.getColor(this,R.color.teal_200))
        swipe.setOnRefreshListener {
            // Nothing is reloaded here; the spinner is simply cleared at once.
            swipe.isRefreshing = false
        }
    }
    private val languageListener = object : LanguageClickListener {
        override fun onClick(language: LanguageCode) {
            val intent = Intent(this@MainActivity, LanguageDetailActivity::class.java)
            // LanguageDetailActivity reads the Parcelable back under "language".
            intent.putExtra("language", language)
            startActivity(intent)
        }

        override fun onClickDelete(position: Int) {
            // The position came from adapterPosition, so it indexes the possibly filtered
            // currentList and deletes the item shown in that row, not the item at the same index
            // of the full list.
            val language = adapter.currentList[position]
            languageViewModel.delete(language)
        }
    }
    private fun createLanguageDialog(){
        val dialog = AlertDialog.Builder(this)
        val inflater = layoutInflater
        // The parent is null because the dialog attaches the view itself through setView.
        val dialogView = inflater.inflate(R.layout.alert_new_language, null)
        val etName = dialogView.findViewById<EditText>(R.id.etName)
        val etCategory = dialogView.findViewById<EditText>(R.id.etCategory)
        val etUrl = dialogView.findViewById<EditText>(R.id.etUrl)

        // setCancelable(false) blocks the back key and outside taps, so only the two buttons close
        // the dialog.
        dialog.setView(dialogView)
            .setTitle("Agregar Lenguaje")
            .setPositiveButton("Agregar") { dialog, _ ->
                val name = etName.text.toString().trim()
                val category = etCategory.text.toString().trim()
                val url = etUrl.text.toString().trim()

                // The values are trimmed, so fields holding only spaces are refused too. The
                // dialog still closes after the toast, since the positive button dismisses it
                // either way.
                if (name.isNotEmpty() && category.isNotEmpty() && url.isNotEmpty()) {
                    val newLanguage = LanguageCode(
                        name = name,
                        category = category,
                        image = url
                    )
                    languageViewModel.insert(newLanguage)
                } else {
                    Toast.makeText(this, "Todos los campos son obligatorios", Toast.LENGTH_SHORT)
                        .show()
                }
            }
            .setNegativeButton("Cancelar") { dialog, _ -> dialog.dismiss()}
            .setCancelable(false)
            .create().show()
    }
}
