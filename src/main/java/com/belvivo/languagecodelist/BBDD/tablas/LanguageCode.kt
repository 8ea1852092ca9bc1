package com.belvivo.languagecodelist.BBDD.tablas

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

@Parcelize
@Entity(
    tableName = "language_name"
)
data class LanguageCode(
    @PrimaryKey(autoGenerate = true) //Autoincremental de IDs
    val id: Int = 0,

    // Columnas base de la tabl:
    val name: String,
    val category:String,
    val image: String,

    // Columna que aceptara el valor "NULL"
    val description: String? = null
): Parcelable
