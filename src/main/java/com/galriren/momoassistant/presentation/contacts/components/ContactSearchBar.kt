package com.galriren.momoassistant.presentation.contacts.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.galriren.momoassistant.R
import com.galriren.momoassistant.core.theme.tgaBorder
import com.galriren.momoassistant.core.theme.tgaGray
import com.galriren.momoassistant.core.theme.tgaLime
import com.galriren.momoassistant.core.theme.tgaWhite

/** Champ de recherche des contacts (nom ou numéro). */
@Composable
fun ContactSearchBar(
    query: String,
    onQueryChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    placeholder: String = stringResource(R.string.contacts_search_placeholder),
    cdSearch: String = stringResource(R.string.contacts_search),
) {
    OutlinedTextField(
        value = query,
        onValueChange = onQueryChange,
        modifier = modifier,
        placeholder = { Text(placeholder, color = tgaGray) },
        leadingIcon = {
            Icon(Icons.Outlined.Search, contentDescription = cdSearch, tint = tgaGray)
        },
        singleLine = true,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = tgaWhite,
            unfocusedTextColor = tgaWhite,
            cursorColor = tgaLime,
            focusedBorderColor = tgaLime,
            unfocusedBorderColor = tgaBorder,
        ),
    )
}
