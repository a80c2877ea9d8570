/*
 * Used in settings groups to pick one choice; the caller keeps the selection, passing it in as
 * selected and reacting in onClick.
 */
package com.brabenor.reading

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp

/**
 * A radio row; the whole row is the touch target.
 */
@Composable
internal fun PreferenceOption(title: String, selected: Boolean, onClick: () -> Unit) {
    // selectable with Role.RadioButton gives accessibility services the radio role and the
    // selected state for the row as one element.
    Row(
        Modifier
            .fillMaxWidth()
            .selectable(selected = selected, onClick = onClick, role = Role.RadioButton)
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onClick is null, so the button takes no touches of its own; a tap lands on the row and
        // reaches onClick once.
        RadioButton(selected = selected, onClick = null)
        Text(title)
    }
}
