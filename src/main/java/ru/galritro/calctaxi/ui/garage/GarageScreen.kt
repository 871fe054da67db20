/*
 * Renders the garage screen with Compose. It collects GarageViewModel's UI state and shows one of
 * three views: the car editor, an empty-garage prompt, or a scrolling list of car cards. The
 * editor is stateless about the car. Every field value comes from GarageUiState, and every edit
 * goes back through a view-model method reference. Only UI details stay local: whether the image
 * picker is open, and the reset counters for the brand and model fields. A saved message in the
 * state is shown once as a snackbar, and consumeMessage is called after that.
 */
package ru.galritro.calctaxi.ui.garage

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.galritro.calctaxi.data.catalog.CarCatalog
import ru.galritro.calctaxi.domain.model.FuelType
import ru.galritro.calctaxi.domain.model.OwnershipType
import ru.galritro.calctaxi.domain.model.displayName
import ru.galritro.calctaxi.ui.components.AppNumberField
import ru.galritro.calctaxi.ui.components.AppTextField
import ru.galritro.calctaxi.ui.components.BrandMark
import ru.galritro.calctaxi.ui.components.CatalogSuggestField
import ru.galritro.calctaxi.ui.components.RussianPlateTextField
import ru.galritro.calctaxi.ui.components.ScreenTitle
import ru.galritro.calctaxi.ui.components.SectionCard
import ru.galritro.calctaxi.ui.components.SpacerH
import ru.galritro.calctaxi.ui.theme.NightOutline
import ru.galritro.calctaxi.ui.theme.NightSurfaceHigh
import ru.galritro.calctaxi.ui.theme.ProfitGreen
import ru.galritro.calctaxi.ui.theme.TaxiYellow
import ru.galritro.calctaxi.util.CarImageAssets
import ru.galritro.calctaxi.util.CarImageOption
import ru.galritro.calctaxi.util.Formatters
import ru.galritro.calctaxi.util.PlateNumberFormatter

@Composable
fun GarageScreen(viewModel: GarageViewModel, contentPadding: PaddingValues, hasCarsHint: Boolean = false) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED. Each new
    // GarageUiState recomposes the whole screen.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // The host is remembered, so a snackbar that is already showing survives recompositions caused
    // by state changes.
    val snackbarHostState = remember { SnackbarHostState() }

    // All four conditions must hold for the empty prompt. For example, if hasCarsHint is true, the
    // list branch is used even when state.cars is empty, so only the header is drawn.
    val showEmptyHint = state.isEmpty && !state.hasCars && !hasCarsHint && !state.showEditor

    // The effect is keyed on the message text. showSnackbar suspends until the snackbar is
    // dismissed or times out, and only then is consumeMessage called. If the message changes while
    // a snackbar is still showing, this coroutine is cancelled and restarted, so consumeMessage is
    // skipped for the earlier message.
    LaunchedEffect(state.savedMessage) {
        state.savedMessage?.let {
            snackbarHostState.showSnackbar(it)
            viewModel.consumeMessage()
        }
    }

    // The outer contentPadding is applied here. The innerPadding that Scaffold reserves for its
    // slots is then passed to each branch.
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding),
        snackbarHost = { SnackbarHost(snackbarHostState) },
    ) { innerPadding ->
        when {
            // Branch order matters. An open editor wins over everything, whether or not the garage
            // has cars.
            state.showEditor -> {
                CarEditor(
                    state = state,
                    contentPadding = innerPadding,
                    onBrandChange = viewModel::onBrandChange,
                    onBrandSelected = viewModel::onBrandSelected,
                    onBrandOther = viewModel::onBrandOtherSelected,
                    onModelChange = viewModel::onModelChange,
                    onModelSelected = viewModel::onModelSelected,
                    onModelOther = viewModel::onModelOtherSelected,
                    onYear = viewModel::onYearChange,
                    onPlate = viewModel::onPlateChange,
                    onVin = viewModel::onVinChange,
                    onCurrentOdometer = viewModel::onCurrentOdometerChange,
                    onImageSelected = viewModel::onImageResNameChange,
                    onOwnership = viewModel::onOwnershipChange,
                    onFuelType = viewModel::onFuelTypeChange,
                    onRent = viewModel::onRentCostChange,
                    onAmort = viewModel::onAmortizationChange,
                    onFuel = viewModel::onFuelConsumptionChange,
                    onAutofill = viewModel::autofillDemo,
                    onSave = viewModel::saveCar,
                    onCancel = viewModel::closeEditor,
                )
            }
            // The only action in the empty state is opening the editor for a new car.
            showEmptyHint -> EmptyGarage(innerPadding, viewModel::openAddCar)
            else -> {
                // imePadding shrinks the list when the keyboard is open, so the last cards stay
                // reachable.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding)
                        .imePadding(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // The header is a list item rather than a fixed view, so it scrolls away
                    // together with the cards.
                    item {
                        Text("Гараж", style = MaterialTheme.typography.headlineMedium)
                    }
                    // Keys are car ids, so item state and animations follow the right car when a
                    // car is archived or the list order changes.
                    items(state.cars, key = { it.car.id }) { item ->
                        CarCard(
                            item = item,
                            onEdit = { viewModel.openEditCar(item.car) },
                            onArchive = { viewModel.archiveCar(item.car.id) },
                        )
                    }
                }
            }
        }
    }
}

/**
 * Centered prompt that asks the user to add at least one car. Its button calls the supplied
 * callback directly.
 */
@Composable
private fun EmptyGarage(contentPadding: PaddingValues, onAdd: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding)
            .padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The spacer sizes are passed as plain numbers to SpacerH.
        BrandMark()
        SpacerH(16)
        Text("Добавьте ваше авто", style = MaterialTheme.typography.headlineMedium)
        SpacerH(8)
        Text(
            "Перед выходом на линию в гараже должна быть минимум одна машина.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        SpacerH(20)
        Button(onClick = onAdd) { Text("Добавить") }
    }
}

/**
 * Shows one garage entry in two rows. The top row holds the name, the plate and the ownership
 * label on the left, with the car image on the right. The bottom row holds total profit and the
 * edit and archive buttons. Both actions go to the caller's callbacks and never touch state here.
 */
@Composable
internal fun CarCard(
    item: GarageCarItem,
    onEdit: () -> Unit,
    onArchive: () -> Unit,
) {
    SectionCard {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(item.car.displayName, style = MaterialTheme.typography.titleLarge)
                // A null plate shows the fallback text. A non-null plate is shown through
                // PlateNumberFormatter.visual.
                Text(
                    item.car.plateNumber?.let { PlateNumberFormatter.visual(it) } ?: "Без госномера",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                SpacerH(6)
                // The chip is always selected and its click does nothing, so it works as a static
                // badge for the ownership type.
                FilterChip(selected = true, onClick = {}, label = { Text(item.car.ownershipType.labelRu) })
            }
            // imageResName takes priority, and photoUrl is passed to the same drawableRes lookup
            // only when imageResName is null. The image is decorative, so it has no content
            // description.
            Image(
                painter = painterResource(CarImageAssets.drawableRes(item.car.imageResName ?: item.car.photoUrl)),
                contentDescription = null,
                modifier = Modifier.height(120.dp).width(140.dp),
                contentScale = ContentScale.Fit,
            )
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Column {
                Text("Суммарная прибыль", color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(
                    Formatters.rub(item.totalProfit),
                    color = ProfitGreen,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleMedium,
                )
            }
            Row {
                IconButton(onClick = onEdit) { Text("✎") }
                IconButton(onClick = onArchive) { Text("✕") }
            }
        }
    }
}

/**
 * Builds the add/edit form. Every value is read from GarageUiState, and every change is forwarded
 * through the matching callback, so the field contents live only in the view model. Suggestion
 * lists for the catalog fields are recomputed only when their inputs change. The image picker
 * dialog is layered on top when opened from the avatar preview.
 */
@Composable
private fun CarEditor(
    state: GarageUiState,
    contentPadding: PaddingValues,
    onBrandChange: (String) -> Unit,
    onBrandSelected: (String) -> Unit,
    onBrandOther: () -> Unit,
    onModelChange: (String) -> Unit,
    onModelSelected: (String) -> Unit,
    onModelOther: () -> Unit,
    onYear: (String) -> Unit,
    onPlate: (String) -> Unit,
    onVin: (String) -> Unit,
    onCurrentOdometer: (String) -> Unit,
    onImageSelected: (String) -> Unit,
    onOwnership: (OwnershipType) -> Unit,
    onFuelType: (FuelType) -> Unit,
    onRent: (String) -> Unit,
    onAmort: (String) -> Unit,
    onFuel: (String) -> Unit,
    onAutofill: () -> Unit,
    onSave: () -> Unit,
    onCancel: () -> Unit,
) {
    // The picker flag is local to the composition. It goes back to closed whenever the editor
    // leaves composition, for example after saving or cancelling.
    var showImagePicker by remember { mutableStateOf(false) }
    // Счётчики нажатий «Другая марка/модель», передаются в поля как resetKey
    var brandResetKey by remember { mutableStateOf(0) }
    var modelResetKey by remember { mutableStateOf(0) }

    // A null image falls back to the first catalog option for the preview. This needs
    // CarImageAssets.all to hold at least one entry.
    val imageResName = state.imageResName ?: CarImageAssets.all.first().resName
    // Computed on every recomposition. The model suggestions below stay consistent because
    // state.brand, the only input here, is one of their remember keys.
    val knownBrand = CarCatalog.isKnownBrand(state.brand)
    // Brand filtering reruns only when the typed brand text changes.
    val brandSuggestions = remember(state.brand) { CarCatalog.filterBrands(state.brand) }
    // Model suggestions are empty when the brand is not in the catalog or when the user has
    // switched the model to manual entry. In both cases the model field offers no catalog hints.
    val modelSuggestions = remember(state.brand, state.model, state.modelManualMode) {
        if (knownBrand && !state.modelManualMode) {
            CarCatalog.filterModels(state.brand, state.model)
        } else {
            emptyList()
        }
    }

    // Picking an image forwards its resName and closes the dialog. Dismissing closes it and leaves
    // the state as it was.
    if (showImagePicker) {
        CarImagePickerDialog(
            selectedResName = state.imageResName,
            onSelect = { resName ->
                onImageSelected(resName)
                showImagePicker = false
            },
            onDismiss = { showImagePicker = false },
        )
    }

    // Modifier order matters here. The outer paddings and imePadding bound the scrollable
    // viewport, while the trailing 16dp padding sits inside the scroll and moves with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(contentPadding)
            .imePadding()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A null editingCar means a new car is being created.
        ScreenTitle(
            if (state.editingCar == null) "Новое авто" else "Редактирование",
            "Профиль машины для смен и отчётов",
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                // Choosing "other" first tells the view model, then bumps brandResetKey. That
                // changes the field's resetKey input, so the field gets a new value even when the
                // brand text itself stays the same.
                CatalogSuggestField(
                    value = state.brand,
                    onValueChange = onBrandChange,
                    onSelected = onBrandSelected,
                    label = "Марка",
                    suggestions = brandSuggestions,
                    otherLabel = CarCatalog.OTHER_BRAND_LABEL,
                    onOther = {
                        onBrandOther()
                        brandResetKey++
                    },
                    resetKey = brandResetKey,
                )
                // Same pattern as the brand field, using modelResetKey and the model suggestions
                // computed above.
                CatalogSuggestField(
                    value = state.model,
                    onValueChange = onModelChange,
                    onSelected = onModelSelected,
                    label = "Модель",
                    suggestions = modelSuggestions,
                    otherLabel = CarCatalog.OTHER_MODEL_LABEL,
                    onOther = {
                        onModelOther()
                        modelResetKey++
                    },
                    resetKey = modelResetKey,
                )
            }
            // The preview shows the fallback image when none has been chosen. Tapping it opens the
            // picker.
            CarAvatarPreview(
                resName = imageResName,
                onClick = { showImagePicker = true },
            )
        }

        // Year input goes through a local filter before it reaches the view model.
        YearField(state.year, onYear)
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            RussianPlateTextField(
                rawValue = state.plateNumber,
                onRawValueChange = onPlate,
                modifier = Modifier.weight(1f),
                label = "Госномер",
            )
            // This button calls the view model's autofillDemo and does no recognition here.
            TextButton(onClick = onAutofill) { Text("Распознать") }
        }
        AppTextField(state.vin, onVin, "VIN")
        AppNumberField(
            value = state.currentOdometer,
            onValueChange = onCurrentOdometer,
            label = "Текущий одометр",
            suffix = "км",
        )
        Text("Тип владения", style = MaterialTheme.typography.titleMedium)
        // Each ownership type gets a row. selectable makes the whole row one radio target, and the
        // RadioButton's own onClick sends the same value, so tapping either one selects that type.
        OwnershipType.entries.forEach { type ->
            val selected = state.ownershipType == type
            Row(
                Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = selected,
                        onClick = { onOwnership(type) },
                        role = Role.RadioButton,
                    )
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(
                    selected = selected,
                    onClick = { onOwnership(type) },
                )
                Text(type.labelRu, modifier = Modifier.padding(start = 8.dp))
            }
        }
        Text("Тип топлива", style = MaterialTheme.typography.titleMedium)
        // Same radio-row layout for fuel types. Selection is compared directly against
        // state.fuelType.
        FuelType.entries.forEach { type ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .selectable(
                        selected = state.fuelType == type,
                        onClick = { onFuelType(type) },
                        role = Role.RadioButton,
                    )
                    .padding(vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                RadioButton(
                    selected = state.fuelType == type,
                    onClick = { onFuelType(type) },
                )
                Text(type.labelRu, modifier = Modifier.padding(start = 8.dp))
            }
        }
        // Only one cost field is shown, depending on ownership. The hidden value is not cleared
        // here, so switching ownership back shows whatever the state still holds.
        if (state.ownershipType == OwnershipType.RENT) {
            AppNumberField(state.defaultRentCost, onRent, "Аренда за сутки", suffix = "₽")
        } else {
            AppNumberField(
                value = state.defaultAmortizationPerKm,
                onValueChange = onAmort,
                label = "Амортизация / ТО",
                suffix = "₽/км",
            )
        }
        // The unit suffix follows the selected fuel type, so changing fuel type relabels this
        // field without touching its value.
        AppNumberField(
            value = state.defaultFuelConsumption,
            onValueChange = onFuel,
            label = "Базовый расход топлива",
            suffix = state.fuelType.consumptionSuffix,
        )
        // The error text is shown only when the state holds one. This screen never clears it.
        if (state.formError != null) {
            Text(state.formError, color = MaterialTheme.colorScheme.error)
        }
        // Save takes the remaining width. Validation and closing the editor happen in the view
        // model's saveCar and closeEditor.
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            TextButton(onClick = onCancel) { Text("Отмена") }
            Button(onClick = onSave, modifier = Modifier.weight(1f)) { Text("Сохранить") }
        }
        // Extra bottom space keeps the buttons clear of the screen edge at the end of the scroll.
        SpacerH(24)
    }
}

/**
 * Keeps only digits and at most the first four of them before calling onValueChange. For example,
 * typing "20a24x5" yields "20245", which is cut to "2024", and the empty string passes through as
 * empty.
 */
@Composable
private fun YearField(value: String, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = { raw ->
            onValueChange(raw.filter { it.isDigit() }.take(4))
        },
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Год выпуска") },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
    )
}

/**
 * A 110dp square thumbnail of the chosen car image. clip comes before background and clickable, so
 * both the fill and the touch ripple follow the rounded corners. The yellow Surface in the
 * bottom-end corner has no content and serves as a plain circular badge over the image.
 */
@Composable
private fun CarAvatarPreview(
    resName: String,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .size(110.dp)
            .clip(RoundedCornerShape(16.dp))
            .border(1.dp, NightOutline, RoundedCornerShape(16.dp))
            .background(NightSurfaceHigh)
            .clickable(onClick = onClick),
    ) {
        Image(
            painter = painterResource(CarImageAssets.drawableRes(resName)),
            contentDescription = "Аватар автомобиля",
            modifier = Modifier
                .fillMaxSize()
                .padding(8.dp),
            contentScale = ContentScale.Fit,
        )
        Surface(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(6.dp)
                .size(28.dp),
            shape = CircleShape,
            color = TaxiYellow,
        ) {}
    }
}

/**
 * Grid of all catalog images in three columns, capped at 360dp high so that the dialog's list
 * scrolls inside it. The only button dismisses the dialog, and choosing a cell calls onSelect.
 * selectedResName is the raw nullable state value, so while no image has been chosen no cell is
 * highlighted, even though the preview shows the first option.
 */
@Composable
private fun CarImagePickerDialog(
    selectedResName: String?,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Отмена") }
        },
        title = { Text("Выберите автомобиль") },
        text = {
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(max = 360.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                contentPadding = PaddingValues(top = 4.dp),
            ) {
                // Keys are resNames, so entries in CarImageAssets.all must have distinct resNames.
                items(CarImageAssets.all, key = { it.resName }) { option ->
                    CarImageGridCell(
                        option = option,
                        selected = option.resName == selectedResName,
                        onClick = { onSelect(option.resName) },
                    )
                }
            }
        }
    )
}

/**
 * One picker tile. A selected tile gets a 2dp green border and other tiles get a 1dp outline
 * border. The label is limited to one line, so long names are truncated and every cell keeps the
 * same height.
 */
@Composable
internal fun CarImageGridCell(
    option: CarImageOption,
    selected: Boolean,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(14.dp)
    Column(
        modifier = Modifier
            .clip(shape)
            .border(
                width = if (selected) 2.dp else 1.dp,
                color = if (selected) ProfitGreen else NightOutline,
                shape = shape,
            )
            .background(NightSurfaceHigh)
            .clickable(onClick = onClick)
            .padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top,
    ) {
        Image(
            painter = painterResource(option.drawableRes),
            contentDescription = option.label,
            modifier = Modifier
                .fillMaxWidth()
                .height(72.dp),
            contentScale = ContentScale.Fit,
        )
        Text(
            text = option.label,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            style = MaterialTheme.typography.labelSmall,
        )
    }
}
