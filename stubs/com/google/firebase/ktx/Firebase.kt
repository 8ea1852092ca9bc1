// Stand-in for Firebase's Kotlin entry point, which is not served here: the object that the
// analytics extension hangs on.
package com.google.firebase.ktx

object Firebase
