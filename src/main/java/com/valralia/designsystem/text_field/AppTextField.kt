/*
 * A single-line outlined text field driven by an InputState, with the error shown as supporting
 * text beneath it.
 */
package com.valralia.designsystem.text_field

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A field's text and its error; a blank error means the text is valid.
 */
data class InputState(val value: String, val error: String = "")

@Composable
fun AppTextField(
    inputState: InputState,
    modifier: Modifier = Modifier,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    onValueChange: (String) -> Unit
) {
    /**
     * The field shows inputState.value as given, so onValueChange must feed a new InputState back;
     * isError uses isNotBlank, so an error of only spaces leaves the field unmarked.
     */
    OutlinedTextField(
        value = inputState.value,
        onValueChange = onValueChange,
        modifier = modifier,
        isError = inputState.error.isNotBlank(),
        supportingText = { Text(inputState.error) },
        keyboardOptions = keyboardOptions,
        singleLine = true
    )
}
