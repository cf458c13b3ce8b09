/*
 * Renders the admin movie editor and drives it through AdminMovieEditorViewModel, which holds the
 * form, the loading and taxonomy state, the uploads, and save and delete. The screen reads the
 * view model's flags to decide what to show and calls its methods from buttons. The form fields
 * write straight into the view model's form object. Each of the three upload slots launches the
 * system file picker and hands the chosen uri to the view model. The screen pops itself when the
 * view model reports finished, or when the dialog after a delete is closed.
 */
package com.jaltelor.app.ui.feature.admin

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.FilterChip
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.jaltelor.app.core.di.LocalAppContainer
import com.jaltelor.app.ui.components.ErrorBanner
import com.jaltelor.app.ui.components.GlassButton
import com.jaltelor.app.ui.components.GlassField
import com.jaltelor.app.ui.components.PrimaryButton
import com.jaltelor.app.ui.components.SuccessBanner
import com.jaltelor.app.ui.components.liquidGlass
import com.jaltelor.app.ui.feature.auth.GlassBackButton
import com.jaltelor.app.ui.theme.CtColors

/** The movie editor: creates a movie when [movieId] is null, else edits it. */
@Composable
fun AdminMovieScreen(nav: NavController, movieId: String?, navResults: SavedStateHandle) {
    val container = LocalAppContainer.current
    val resolver = LocalContext.current.contentResolver
    // The factory runs only when no view model exists yet for this back-stack entry. movieId,
    // navResults and the resolver are therefore captured once, and later recompositions reuse the
    // same instance.
    val vm: AdminMovieEditorViewModel =
        viewModel(factory = AdminMovieEditorViewModel.factory(container.adminApi, resolver, movieId, navResults))
    val form = vm.form
    // The validation message shows once a save was tried, not on the empty form.
    var triedSave by rememberSaveable { mutableStateOf(false) }
    // Plain remember, so an open delete confirmation is dropped if the activity is recreated.
    var confirmDelete by remember { mutableStateOf(false) }
    // Keyed on finished, so the pop runs when the flag turns true.
    LaunchedEffect(vm.finished) { if (vm.finished) nav.popBackStack() }

    Column(
        Modifier.fillMaxSize().background(CtColors.bgBase).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            GlassBackButton { nav.popBackStack() }
            Spacer(Modifier.width(12.dp))
            Text(if (movieId == null) "Create movie" else "Edit movie", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        }
        // After a load failure, the banner and Retry show above the spinner.
        vm.loadError?.let {
            ErrorBanner(it)
            GlassButton("Retry", vm::load)
        }
        if (vm.loading) CenteredSpinner()
        // Nothing below this line renders until the form is populated, including Save. The return
        // leaves only the Column, so the dialogs after it can still appear.
        if (!form.populated) return@Column

        GlassField("Title", form.title, { form.title = it })
        Choice(listOf("movie" to "Movie", "series" to "Series"), form.type) { form.type = it }
        // Year, runtime and price stay raw text here. The keyboard type is only a hint and does
        // not filter what is typed.
        GlassField("Year", form.yearText, { form.yearText = it }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        GlassField("Tagline", form.tagline, { form.tagline = it })
        GlassField("Overview", form.overview, { form.overview = it })
        GlassField("Genres", form.genresText, { form.genresText = it }, placeholder = "Drama, Thriller")
        GlassField("Cast", form.castText, { form.castText = it }, placeholder = "Names, comma separated")
        GlassField("Director", form.director, { form.director = it })
        GlassField("Maturity rating", form.maturity, { form.maturity = it }, placeholder = "PG-13")
        GlassField("Runtime (minutes)", form.runtimeText, { form.runtimeText = it }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        // The price is typed in naira; the hint treats blank or 0 as free.
        GlassField("Price (₦)", form.priceText, { form.priceText = it }, placeholder = "Blank or 0 for free", keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))

        Text("Categories", color = CtColors.textSecondary, fontSize = 13.sp)
        // While the collection list is null, only the Categories heading shows.
        vm.collectionOptions?.let { options ->
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Chips go three to a row, so seven collections give rows of 3, 3 and 1.
                options.chunked(3).forEach { row ->
                    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        row.forEach { c ->
                            FilterChip(
                                selected = c.slug in form.categories,
                                onClick = { form.categories = if (c.slug in form.categories) form.categories - c.slug else form.categories + c.slug },
                                label = { Text(c.name) },
                            )
                        }
                    }
                }
            }
        }
        vm.taxonomyError?.let {
            ErrorBanner(it)
            GlassButton("Retry categories", vm::loadTaxonomy)
        }
        if (vm.refreshingLegacy) Text("Refreshing genres and categories…", color = CtColors.textSecondary, fontSize = 13.sp)
        vm.legacyRefreshError?.let {
            ErrorBanner(it)
            GlassButton("Retry refresh", vm::retryLegacyRefresh)
        }

        // The whole row is the toggle and the Switch has no handler of its own. A tap anywhere on
        // the row flips isPremiere, and accessibility services see a single switch.
        Row(
            Modifier.toggleable(form.isPremiere, role = Role.Switch) { form.isPremiere = it },
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Switch(checked = form.isPremiere, onCheckedChange = null)
            Spacer(Modifier.width(10.dp))
            Text("Premiere", color = Color.White)
        }
        // When Premiere is off the showtime field is hidden, but its text stays in the form.
        if (form.isPremiere) GlassField("Showtime", form.premiereText, { form.premiereText = it }, placeholder = "YYYY-MM-DD HH:MM")
        Choice(listOf("draft" to "Draft", "published" to "Published"), form.status) { form.status = it }

        // The kind strings "video", "poster" and "hero" are what startUpload receives for each
        // slot.
        UploadSlot("Video", "video", "video/*", form.videoSlot, vm)
        UploadSlot("Poster", "poster", "image/*", form.posterSlot, vm)
        UploadSlot("Hero image", "hero", "image/*", form.heroSlot, vm)

        // triedSave is set before save() in the button below, so the validation message can appear
        // on the first attempt.
        if (triedSave) form.validationError?.let { ErrorBanner(it) }
        vm.saveError?.let { ErrorBanner(it) }
        vm.saveSuccess?.let { SuccessBanner(it) }
        // Save is disabled while saving, deleting or while any upload is busy; during saving the
        // spinner replaces its label.
        PrimaryButton(
            "Save",
            { triedSave = true; vm.save() },
            enabled = !vm.saving && !vm.deleting && !form.uploadsBusy,
            loading = vm.saving,
        )
        // Delete is offered only when editing an existing movie.
        if (movieId != null) GlassButton("Delete movie", { confirmDelete = true }, enabled = !vm.saving && !vm.deleting)
    }

    // Confirm closes the dialog before delete() runs. The message names originalTitle when it is
    // set, and otherwise the title being edited.
    if (confirmDelete) AlertDialog(
        onDismissRequest = { confirmDelete = false },
        confirmButton = { TextButton({ confirmDelete = false; vm.delete() }, content = deleteLabel) },
        dismissButton = { TextButton({ confirmDelete = false }, content = cancelLabel) },
        title = deleteConfirmTitle,
        text = { Text("“${form.originalTitle ?: form.title}” leaves the catalogue for good.", color = CtColors.textSecondary) },
        containerColor = CtColors.bgElevated,
    )
    // Both buttons leave the screen. The text changes with the count: 0 gives the no-tickets line,
    // 1 gives "1 ticket had been sold" and 3 gives "3 tickets had been sold".
    vm.deletedSoldTickets?.let { sold ->
        AlertDialog(
            onDismissRequest = { nav.popBackStack() },
            confirmButton = { TextButton({ nav.popBackStack() }, content = doneLabel) },
            title = movieDeletedText,
            text = {
                Text(
                    if (sold == 0) "No tickets had been sold for it."
                    else "$sold ticket${if (sold == 1) "" else "s"} had been sold for it; the holders keep them on record.",
                    color = CtColors.textSecondary,
                )
            },
            containerColor = CtColors.bgElevated,
        )
    }
}

/**
 * Single-choice chips: each pair maps a stored value to its shown label, and a chip is selected
 * only when its value equals selected exactly.
 */
@Composable
private fun Choice(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { (value, label) -> FilterChip(selected = selected == value, onClick = { onSelect(value) }, label = { Text(label) }) }
    }
}

/** One media slot: the system picker, then presign, upload with progress and verify. */
@Composable
private fun UploadSlot(label: String, kind: String, mime: String, slot: UploadSlotState, vm: AdminMovieEditorViewModel) {
    // GetContent gives a null uri when the picker is cancelled, and that leaves the slot
    // untouched.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) vm.startUpload(kind, uri)
    }
    Column(Modifier.fillMaxWidth().liquidGlass(14.dp).padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(label, color = Color.White, fontWeight = FontWeight.SemiBold)
        // Each phase shows one status line. Only Idle shows the key of a file already attached, or
        // "No file".
        when (val p = slot.phase) {
            UploadPhase.Idle -> Text(slot.existingKey?.let { "Attached: $it" } ?: "No file", color = CtColors.textSecondary, fontSize = 13.sp)
            is UploadPhase.Uploading ->
                // A negative progress means no fraction is known yet.
                if (p.progress < 0f) LinearProgressIndicator(Modifier.fillMaxWidth(), color = CtColors.brand)
                else LinearProgressIndicator({ p.progress }, Modifier.fillMaxWidth(), color = CtColors.brand)
            UploadPhase.Verifying -> Text("Verifying upload…", color = CtColors.textSecondary, fontSize = 13.sp)
            is UploadPhase.Failed -> Text(p.message, color = CtColors.danger, fontSize = 13.sp)
            is UploadPhase.Verified -> Text("$label uploaded (${p.sizeBytes} bytes)", color = CtColors.indigoLight, fontSize = 13.sp)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // A new file cannot be chosen while this slot is busy.
            GlassButton("Choose ${label.lowercase()}", { picker.launch(mime) }, enabled = !slot.busy, modifier = Modifier.weight(1f))
            // Clear appears when the slot holds a key that save would send, or after a failure.
            if (slot.keyForSave != null || slot.phase is UploadPhase.Failed) {
                GlassButton("Clear", slot::clear, enabled = !slot.busy, modifier = Modifier.weight(1f))
            }
        }
    }
}
