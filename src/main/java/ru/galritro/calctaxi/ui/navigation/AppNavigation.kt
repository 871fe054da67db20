/*
 * Builds the app's root UI: a modal navigation drawer wrapping a Scaffold whose top bar, banner
 * slot and NavHost switch between the Shift, Garage, Stats, Settings and Support destinations. The
 * current back stack entry drives three things: which drawer item is selected, which extra top bar
 * actions appear, and which route-scoped view model those actions reach. The main and shift view
 * models are created once, outside the NavHost, and shared across destinations. All drawer and
 * in-screen navigation goes through navigateTo, so every destination sits directly above the start
 * destination.
 */
package ru.galritro.calctaxi.ui.navigation

import android.app.Activity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.NavigationDrawerItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.launch
import ru.galritro.calctaxi.R
import ru.galritro.calctaxi.TaxiProfitApp
import ru.galritro.calctaxi.ads.LocalAdsManager
import ru.galritro.calctaxi.ui.components.HelpGuideDialog
import ru.galritro.calctaxi.ui.garage.GarageScreen
import ru.galritro.calctaxi.ui.garage.GarageViewModel
import ru.galritro.calctaxi.ui.main.MainViewModel
import ru.galritro.calctaxi.ui.settings.SettingsScreen
import ru.galritro.calctaxi.ui.settings.SettingsViewModel
import ru.galritro.calctaxi.ui.shift.ShiftScreen
import ru.galritro.calctaxi.ui.shift.ShiftViewModel
import ru.galritro.calctaxi.ui.stats.StatsScreen
import ru.galritro.calctaxi.ui.stats.StatsViewModel
import ru.galritro.calctaxi.ui.support.SupportScreen
import ru.galritro.calctaxi.ui.support.SupportViewModel
import ru.galritro.calctaxi.ui.theme.NightSurface
import ru.galritro.calctaxi.ui.theme.TaxiYellow

// Screens inside the NavHost get no extra padding; the Scaffold padding is applied to the NavHost itself.
private val PaddingValuesZero = PaddingValues()

@Composable
fun TaxiProfitAppRoot(app: TaxiProfitApp) {
	// The ads manager must be provided here, around the content, because the content reads
	// LocalAdsManager.current and hands it to the garage event collector and the rewarded ad
	// preload.
	CompositionLocalProvider(LocalAdsManager provides app.container.adsManager) {
		TaxiProfitAppRootContent(app)
	}
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TaxiProfitAppRootContent(
	app: TaxiProfitApp
) {
	val navController = rememberNavController()
	// Read as state so that a change of route recomposes the drawer selection and the top bar
	// actions.
	val backStackEntry by navController.currentBackStackEntryAsState()
	val currentRoute = backStackEntry?.destination?.route
	val drawerState = rememberDrawerState(DrawerValue.Closed)
	val scope = rememberCoroutineScope()
	val adsManager = LocalAdsManager.current
	// This is null when the composition's context is not an Activity, and it is passed on as
	// nullable.
	val activity = LocalContext.current as? Activity
	val context = LocalContext.current
	val factory = app.viewModelFactory
	// Created outside the NavHost, these two use the outer view model store owner rather than a
	// back stack entry, so the same instances survive moving between destinations.
	val mainVm: MainViewModel = viewModel(factory = factory)
	val shiftVm: ShiftViewModel = viewModel(factory = factory)
	val mainState by mainVm.uiState.collectAsStateWithLifecycle()
	val hasCars by shiftVm.hasCars.collectAsStateWithLifecycle()
	val showOnStats = currentRoute == AppDestination.Stats.route
	val showOnGarage = currentRoute == AppDestination.Garage.route

	ModalNavigationDrawer(
		drawerState = drawerState,
		drawerContent = {
			ModalDrawerSheet {
				// The column fills the sheet's height so that the weighted spacer further down has
				// room to push the version text to the bottom.
				Column(modifier = Modifier.fillMaxHeight()) {
					Spacer(Modifier.height(12.dp))
					Text(
						text = "Меню",
						style = MaterialTheme.typography.titleMedium,
						fontWeight = FontWeight.SemiBold,
						modifier = Modifier.padding(horizontal = 28.dp, vertical = 12.dp)
					)
					// One item per destination, in declaration order; an item is marked selected
					// only when its route equals the current route.
					AppDestination.entries.forEach { destination ->
						NavigationDrawerItem(
							label = { Text(destination.label) },
							selected = currentRoute == destination.route,
							onClick = {
								navigateTo(navController, destination.route)
								scope.launch { drawerState.close() }
							},
							icon = {
								Icon(
									destination.icon,
									contentDescription = destination.label
								)
							},
							modifier = Modifier.padding(NavigationDrawerItemDefaults.ItemPadding)
						)
					}
					// The spacer takes all leftover height, which keeps the version label pinned
					// above the navigation bar.
					Spacer(Modifier.weight(1f))
					Text(
						text = "v1.0.0 (5)",
						style = MaterialTheme.typography.labelMedium,
						color = MaterialTheme.colorScheme.onSurfaceVariant,
						modifier = Modifier
							.padding(horizontal = 28.dp, vertical = 16.dp)
							.navigationBarsPadding()
					)
				}
			}
		}
	) {
		// The Scaffold applies innerPadding to the NavHost, so screens sit between the top bar and
		// the banner slot without adding their own padding.
		Scaffold(
			topBar = {
				TopAppBar(
					title = { Text(stringResource(R.string.app_name)) },
					actions = {
						if (showOnGarage) {
							// The Garage entry's own view model, which its screen shows.
							val garageVm: GarageViewModel = viewModel(viewModelStoreOwner = backStackEntry!!, factory = factory)
							// Showing the add button only while the editor is closed keeps the
							// user from starting a second add while one is open.
							val garageState by garageVm.uiState.collectAsStateWithLifecycle()
							if (!garageState.showEditor) {
								IconButton(onClick = garageVm::openAddCar) {
									AddCarIcon()
								}
							}
						}
						if (showOnStats) {
							// The !! holds because showOnStats is only true when currentRoute
							// matched, which needs a non-null entry. Scoping to that entry returns
							// the same instance the Stats route creates.
							val statsVm: StatsViewModel = viewModel(viewModelStoreOwner = backStackEntry!!, factory = factory)
							val statsState by statsVm.uiState.collectAsStateWithLifecycle()
							IconButton(
								onClick = { statsVm.exportToExcel(context) },
								enabled = statsState.canExport
							) {
								ExportIcon()
							}
						}
						IconButton(onClick = mainVm::openHelp) {
							InfoIcon()
						}
						IconButton(onClick = {
							scope.launch {
								// The button toggles: it opens a closed drawer and closes an open
								// one. The calls are suspend functions, so they run in the
								// remembered scope.
								if (drawerState.isClosed) drawerState.open() else drawerState.close()
							}
						}) {
							MenuIcon()
						}
					},
					colors = TopAppBarDefaults.topAppBarColors(
						containerColor = NightSurface,
						titleContentColor = MaterialTheme.colorScheme.onSurface,
						actionIconContentColor = TaxiYellow
					)
				)
			},
			bottomBar = {
				StickyBannerSlot()
			}
		) { innerPadding ->
			NavHost(
				navController = navController,
				startDestination = AppDestination.Shift.route,
				modifier = Modifier.padding(innerPadding)
			) {
				// The shared shiftVm is passed in here rather than created per entry, so shift
				// state is kept when the user leaves and comes back.
				composable(AppDestination.Shift.route) {
					ShiftScreen(
						viewModel = shiftVm,
						onNavigateToGarage = { navigateTo(navController, AppDestination.Garage.route) },
						contentPadding = PaddingValuesZero
					)
				}
				composable(AppDestination.Garage.route) {
					// Inside a composable route, viewModel() is scoped to this back stack entry,
					// which is the same owner the top bar action uses.
					val garageVm: GarageViewModel = viewModel(factory = factory)
					// Keyed on the view model, collection restarts only when a new instance
					// appears, and it is cancelled when the Garage route leaves composition.
					LaunchedEffect(garageVm) {
						collectGarageEvents(garageVm, activity, adsManager, shiftVm, navController, ::navigateTo)
					}
					GarageScreen(
						viewModel = garageVm,
						contentPadding = PaddingValuesZero,
						hasCarsHint = hasCars
					)
				}
				composable(AppDestination.Stats.route) {
					val statsVm: StatsViewModel = viewModel(factory = factory)
					StatsScreen(viewModel = statsVm, contentPadding = PaddingValuesZero)
				}
				composable(AppDestination.Settings.route) {
					val settingsVm: SettingsViewModel = viewModel(factory = factory)
					SettingsScreen(
						viewModel = settingsVm,
						contentPadding = PaddingValuesZero,
						onEditCar = { navigateTo(navController, AppDestination.Garage.route) }
					)
				}
				composable(AppDestination.Support.route) {
					val supportVm: SupportViewModel = viewModel(factory = factory)
					// Runs each time the Support route enters composition, not once per app run.
					LaunchedEffect(Unit) { preloadRewardedAd(adsManager) }
					SupportScreen(viewModel = supportVm, contentPadding = PaddingValuesZero)
				}
			}
		}
	}
	// Drawn after the drawer, so the help dialog covers the whole UI whichever destination is
	// showing.
	if (mainState.showHelpDialog) {
		HelpGuideDialog(
			fromFirstLaunch = mainState.helpFromFirstLaunch,
			onDismiss = mainVm::dismissHelp
		)
	}
}

/**
 * Shared by the drawer, the Shift screen's garage link and the Settings edit action, so every
 * route behaves the same way on navigation.
 */
private fun navigateTo(navController: NavHostController, route: String) {
	navController.navigate(route) {
		// Popping up to the start destination while saving state keeps the stack at two entries at
		// most. Example: from Shift, going to Garage and then to Stats leaves the stack as Shift,
		// Stats, with Garage's state saved, and Back returns to Shift.
		popUpTo(navController.graph.findStartDestination().id) { saveState = true }
		// Choosing the destination that is already on top does not push a second copy.
		launchSingleTop = true
		// Returning to a destination whose state was saved restores that state instead of starting
		// it fresh.
		restoreState = true
	}
}
