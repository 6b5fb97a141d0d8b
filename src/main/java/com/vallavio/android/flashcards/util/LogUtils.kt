package com.vallavio.android.flashcards.util

// Intentionally a no-op.
fun logAsset(exception: Exception) {
}

// Intentionally a no-op.
fun logAsset(message: String) {
}
