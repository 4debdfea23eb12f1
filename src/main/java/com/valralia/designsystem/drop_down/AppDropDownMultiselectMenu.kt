package com.valralia.designsystem.drop_down

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier

data class DropDownItem(val name: String)

/**
 * The picked items, as indexes into the menu's items.
 */
data class DropDownSelection(val selected: List<Int?>)

/**
 * A button with the title and the picked names; its menu ticks items on and off, and
 * onItemChange gets the new list of picked indexes.
 */
@Composable
fun AppDropDownMultiselectMenu(
    modifier: Modifier,
    items: List<DropDownItem>,
    selectedItems: DropDownSelection,
    title: String,
    onItemChange: (List<Int?>) -> Unit
) {
    var expanded by remember { mutableStateOf(false) }
    val selected = selectedItems.selected
    Box(modifier) {
        OutlinedButton(onClick = { expanded = true }) {
            Text("$title: " + selected.mapNotNull { items.getOrNull(it ?: -1)?.name }.joinToString())
        }
        DropdownMenu(expanded, onDismissRequest = { expanded = false }) {
            items.forEachIndexed { index, item ->
                val picked = index in selected
                DropdownMenuItem(
                    text = { Text(item.name) },
                    leadingIcon = { Checkbox(picked, onCheckedChange = null) },
                    onClick = { onItemChange(if (picked) selected - index else selected + index) }
                )
            }
        }
    }
}
