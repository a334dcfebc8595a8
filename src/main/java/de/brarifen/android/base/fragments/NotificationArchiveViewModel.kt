/*
 * Holds the archive screens' state as Compose snapshot state, so UI reading it recomposes on
 * change. The payload list mirrors the DAO flow, and the selection is set by the screens.
 */
package de.brarifen.android.base.fragments

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.navigation.NavController
import de.brarifen.android.base.db.PayloadDao
import de.brarifen.android.base.model.Payload
import kotlinx.coroutines.launch

class NotificationArchiveViewModel : ViewModel() {

    /**
     * Reading this before the fragment assigns it throws UninitializedPropertyAccessException.
     */
    lateinit var navController: NavController

    private val _items = mutableStateListOf<Payload>()
    val items: SnapshotStateList<Payload> get() = _items
    /**
     * Until setSelectedItem runs, the selection is a default Payload().
     */
    private val _selectedItem = mutableStateOf(Payload())
    val selectedItem: MutableState<Payload> get() = _selectedItem

    fun startWatchingPayloads(payloadDao: PayloadDao) {

        // Collection lasts until viewModelScope is cancelled when the view model is cleared.
        viewModelScope.launch {
            payloadDao.getAllFlow().collect { newItems ->
                _items.clear()
                _items.addAll(newItems)
            }
        }
    }

    fun setSelectedItem(p: Payload) {
        _selectedItem.value = p
    }
}
