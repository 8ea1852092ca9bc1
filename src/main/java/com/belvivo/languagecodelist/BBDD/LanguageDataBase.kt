package com.belvivo.languagecodelist.BBDD

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.belvivo.languagecodelist.BBDD.dao.LanguageDao
import com.belvivo.languagecodelist.BBDD.tablas.LanguageCode

@Database(
    entities = [LanguageCode::class],
    version = 1
)
abstract class LanguageDataBase: RoomDatabase() {
    abstract fun languageDao(): LanguageDao

    // Declaracion del companion object para realizar el singleton
    companion object{
        /**
         * Volatile makes the instance written inside the lock visible to threads that read it
         * outside the lock.
         */
        @Volatile
        private var INSTANCE: LanguageDataBase? = null

        // Estapa de declaracion del metodo de Obtencioon-Creacion de la base de datos
        fun getDatabase(context: Context): LanguageDataBase{
            return INSTANCE ?: synchronized(this){
                // The application context is kept, so this singleton never holds an Activity
                // alive.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    LanguageDataBase::class.java, //Cambia aqui por el nombre DE LA CLASE ABSTRACTA
                    "language_database" // Declaracion del nombre de la DDBB
                ).build()

                INSTANCE = instance
                instance
            }
        }
    }

}
