/*
 * Exposes the stored LanguageCode entries to the UI as a StateFlow and passes insert, delete and
 * delete-all requests to LanguageRepository on viewModelScope. Insert and delete each log a
 * Firebase Analytics event with the entry's name and category, but only after the repository call
 * has returned. deleteAll logs nothing. When the view model is built, it starts a long-lived
 * collection of the repository flow that writes ten default entries each time that flow emits an
 * empty list. Every coroutine here belongs to viewModelScope, so unfinished work is cancelled when
 * the view model is cleared.
 */
package com.belvivo.languagecodelist.viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.belvivo.languagecodelist.BBDD.repository.LanguageRepository
import com.belvivo.languagecodelist.BBDD.tablas.LanguageCode
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The repository is the only data source: the view model keeps no list of its own, so every read
 * goes through allLanguages and every write through a repository call.
 */
class LanguageViewModel(private val repository: LanguageRepository) : ViewModel() {

    // StateFlow para los lenguajes (Flow en StateFlow para observar cambios)
    val allLanguages: StateFlow<List<LanguageCode>> = repository.allLanguages
        .stateIn(
            scope = viewModelScope,  // Utiliza el scope de la vida del ViewModel
            started = SharingStarted.WhileSubscribed(5000L),  // Comienza a recolectar datos mientras esté suscrito
            initialValue = emptyList()  // Valor inicial es una lista vacía
        )

    // Función para insertar un nuevo lenguaje y registrar la analítica
    fun insert(language: LanguageCode) {
        // Launching on viewModelScope lets the caller return at once, while the write and the
        // event run later, in that order.
        viewModelScope.launch {
            // The analytics code below runs only if this call returns without throwing, so a
            // failed insert logs no event.
            repository.insert(language)
            // The event parameters come from the same object that was just stored, so the logged
            // values match the written entry.
            val params = Bundle().apply {
                putString("name", language.name)
                putString("category", language.category)
            }
            // Sent under the name "language_added". Because it follows the write, each event
            // stands for an insert that completed.
            Firebase.analytics.logEvent("language_added", params)
        }
    }

    /**
     * Works like insert: it removes the entry through the repository and then logs
     * "language_deleted" with the same name and category keys. Add and remove events can therefore
     * be paired by those values.
     */
    fun delete(language: LanguageCode) {
        viewModelScope.launch {
            // If this call throws, the coroutine ends here and the deletion event below is never
            // logged.
            repository.delete(language)
            val params = Bundle().apply {
                putString("name", language.name)
                putString("category", language.category)
            }
            // Only entries whose removal call returned are reported.
            Firebase.analytics.logEvent("language_deleted", params)
        }
    }

    // Función para borrar todos los lenguajes
    fun deleteAll() {
        // Unlike insert and delete, this method logs no analytics event.
        viewModelScope.launch {
            // If the repository flow then emits an empty list, the seeding collector started in
            // init inserts the ten defaults again.
            repository.deleteAll()
        }
    }

    // Llamada para insertar datos de prueba si no hay nada en la base de datos
    init {
        // This runs during construction, after allLanguages is set, because property initialisers
        // and init blocks run in declaration order. The seeding collector reads
        // repository.allLanguages directly, so it works whether or not anything observes the
        // StateFlow.
        insertarLenguajesInicialesSiNecesario()
    }

    /**
     * Seeds the table by watching the repository flow instead of checking once. Any later emission
     * of an empty list therefore triggers seeding again, not just the first one.
     */
    private fun insertarLenguajesInicialesSiNecesario() {
        // This coroutine stays suspended in collect while the flow keeps emitting, so it lasts
        // until viewModelScope is cancelled or the flow completes.
        viewModelScope.launch {
            // Emissions are handled one at a time. A non-empty list does nothing, and an empty
            // list triggers the inserts below. For example, a first emission of zero rows leads to
            // ten insert calls.
            repository.allLanguages.collect { languages ->
                if (languages.isEmpty()) {
                    // Insertar datos iniciales
                    val lenguajesIniciales = listOf(
                        LanguageCode(
                            name = "Kotlin",
                            category = "Android/Backend",
                            image = "https://upload.wikimedia.org/wikipedia/commons/7/74/Kotlin_Icon.png",
                            description = "Kotlin es un lenguaje de programación moderno y conciso que se utiliza principalmente en el desarrollo de aplicaciones Android y en el backend. Es completamente interoperable con Java y está respaldado por Google como un lenguaje oficial para el desarrollo de Android."
                        ),
                        LanguageCode(
                            name = "Java",
                            category = "Backend/Android",
                            image = "https://upload.wikimedia.org/wikipedia/en/thumb/3/30/Java_programming_language_logo.svg/1200px-Java_programming_language_logo.svg.png",
                            description = "Java es uno de los lenguajes de programación más populares y utilizados para el desarrollo de aplicaciones de backend y móviles en Android. Su robustez, portabilidad y comunidad activa lo han mantenido relevante por más de dos décadas."
                        ),
                        LanguageCode(
                            name = "Python",
                            category = "Backend/Data Science",
                            image = "https://upload.wikimedia.org/wikipedia/commons/thumb/c/c3/Python-logo-notext.svg/701px-Python-logo-notext.svg.png",
                            description = "Python es conocido por su sintaxis simple y legibilidad, lo que lo hace ideal tanto para novatos como para desarrolladores experimentados. Es ampliamente utilizado en el backend, así como en campos como la ciencia de datos, inteligencia artificial y automatización."
                        ),
                        LanguageCode(
                            name = "JavaScript",
                            category = "Frontend/Backend",
                            image = "https://upload.wikimedia.org/wikipedia/commons/thumb/6/6a/JavaScript-logo.png/640px-JavaScript-logo.png",
                            description = "JavaScript es el lenguaje principal para el desarrollo web, permitiendo crear aplicaciones interactivas en el navegador (frontend) y en el servidor (backend) mediante tecnologías como Node.js."
                        ),
                        LanguageCode(
                            name = "C++",
                            category = "Sistemas/Videojuegos",
                            image = "https://upload.wikimedia.org/wikipedia/commons/thumb/1/18/ISO_C%2B%2B_Logo.svg/1822px-ISO_C%2B%2B_Logo.svg.png",
                            description = "C++ es un lenguaje poderoso y eficiente utilizado en el desarrollo de sistemas operativos, aplicaciones de alto rendimiento y videojuegos. Su capacidad para manipular directamente la memoria lo hace imprescindible en áreas que requieren optimización de recursos."
                        ),
                        LanguageCode(
                            name = "Swift",
                            category = "iOS Development",
                            image = "https://logowik.com/content/uploads/images/558_swift_logo_icon.jpg",
                            description = "Swift es el lenguaje de programación creado por Apple para el desarrollo de aplicaciones en iOS y macOS. Es rápido, seguro y fácil de aprender, convirtiéndose rápidamente en el favorito para la creación de apps en dispositivos Apple."
                        ),
                        LanguageCode(
                            name = "Go",
                            category = "Backend/Cloud",
                            image = "https://upload.wikimedia.org/wikipedia/commons/thumb/0/05/Go_Logo_Blue.svg/1200px-Go_Logo_Blue.svg.png",
                            description = "Go (también conocido como Golang) es un lenguaje de programación diseñado por Google que es perfecto para aplicaciones en la nube y backend. Destaca por su simplicidad y su capacidad para manejar grandes volúmenes de datos y concurrencia."
                        ),
                        LanguageCode(
                            name = "Rust",
                            category = "Sistemas/Seguridad",
                            image = "https://upload.wikimedia.org/wikipedia/commons/thumb/d/d5/Rust_programming_language_black_logo.svg/1200px-Rust_programming_language_black_logo.svg.png",
                            description = "Rust es un lenguaje de programación enfocado en la seguridad, velocidad y concurrencia. Es ideal para desarrollar aplicaciones de bajo nivel, como sistemas operativos y herramientas de seguridad, ofreciendo garantías de memoria sin necesidad de un recolector de basura."
                        ),
                        LanguageCode(
                            name = "PHP",
                            category = "Desarrollo Web",
                            image = "https://upload.wikimedia.org/wikipedia/commons/thumb/2/27/PHP-logo.svg/2560px-PHP-logo.svg.png",
                            description = "PHP es un lenguaje de programación del lado del servidor utilizado para el desarrollo web. Es ampliamente utilizado en la creación de sitios web dinámicos y sistemas de gestión de contenido como WordPress."
                        ),
                        LanguageCode(
                            name = "TypeScript",
                            category = "Frontend/Backend",
                            image = "https://upload.wikimedia.org/wikipedia/commons/thumb/4/4c/Typescript_logo_2020.svg/2048px-Typescript_logo_2020.svg.png",
                            description = "TypeScript es un superconjunto de JavaScript que introduce tipos estáticos opcionales y características avanzadas para mejorar el desarrollo de aplicaciones a gran escala. Se utiliza tanto en el frontend como en el backend, especialmente con frameworks modernos como Angular y Node.js."
                        )
                    )

                    // Entries are inserted one after another in list order, each as its own
                    // repository call. If a call throws, the remaining entries are skipped and the
                    // exception ends this collecting coroutine.
                    lenguajesIniciales.forEach { repository.insert(it) }
                }
            }
        }
    }
}
