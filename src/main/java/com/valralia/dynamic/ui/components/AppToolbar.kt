/*
 * A Material 3 top app bar with a title, a caller-supplied navigation icon and action row, plus a
 * back icon that pops Voyager's navigator.
 */
package com.valralia.dynamic.ui.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import cafe.adriel.voyager.navigator.LocalNavigator

/**
 * TopAppBar is marked experimental in Material 3, hence the opt-in.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppToolbar(
    title: String,
    navigationIcon: @Composable () -> Unit,
    customActionContent: @Composable RowScope.() -> Unit
) {
    TopAppBar(title = { Text(title) }, navigationIcon = navigationIcon, actions = customActionContent)
}

/**
 * Goes back on the navigator.
 */
@Composable
fun BackIcon() {
    val navigator = LocalNavigator.current
    // The navigator is null outside a Navigator, and then a click does nothing.
    IconButton(onClick = { navigator?.pop() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "Back") }
}
