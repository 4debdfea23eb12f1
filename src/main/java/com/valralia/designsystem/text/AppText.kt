/*
 * A Material 3 Text that takes colour, weight and style, the style defaulting to the surrounding
 * one.
 */
package com.valralia.designsystem.text

import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight

@Composable
fun AppText(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontWeight: FontWeight? = null,
    style: TextStyle = LocalTextStyle.current,
) {
    // An unspecified colour and a null weight leave the style's own values in force.
    Text(text, modifier, color = color, fontWeight = fontWeight, style = style)
}
