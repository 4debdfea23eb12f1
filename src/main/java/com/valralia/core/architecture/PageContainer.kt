package com.valralia.core.architecture

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * A page: the app bar, the content with a progress indicator over it while isLoading, the bottom bar.
 */
@Composable
fun PageContainer(
    isLoading: Boolean,
    appBar: @Composable () -> Unit,
    content: @Composable () -> Unit,
    bottomBar: @Composable () -> Unit
) {
    Scaffold(topBar = appBar, bottomBar = bottomBar) { padding ->
        Box(Modifier.padding(padding).fillMaxSize()) {
            content()
            if (isLoading) CircularProgressIndicator(Modifier.align(Alignment.Center))
        }
    }
}
