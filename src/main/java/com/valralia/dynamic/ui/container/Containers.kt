package com.valralia.dynamic.ui.container

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.valralia.dynamic.models.enums.LayoutType

/**
 * A card; borderStyle is a BorderStyle id, the border's width in dp.
 */
@Composable
fun CardUIContainer(
    modifier: Modifier,
    borderStyle: Int,
    onClick: () -> Unit,
    containerColor: Color,
    content: @Composable ColumnScope.() -> Unit
) {
    Card(
        onClick,
        modifier,
        colors = CardDefaults.cardColors(containerColor = containerColor),
        border = BorderStroke(borderStyle.dp, MaterialTheme.colorScheme.outline),
        content = content
    )
}

/**
 * Places each item's content by the layout type; POSITION_3_VERTICAL, the one there is, stacks them.
 */
@Composable
fun <T> LayoutTypeUIContainer(layoutType: LayoutType, items: List<T>, itemContent: @Composable (T) -> Unit) {
    Column { items.forEach { itemContent(it) } }
}
