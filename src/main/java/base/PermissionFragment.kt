package base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import mvi.BaseViewModel
import mvi.MviAction
import mvi.MviEvent

/**
 * A page backed by an MVI view model: it starts the view model when its view is made, renders the
 * state events and handles the one-shot effects. The host calls refreshContent when the page is
 * shown and clearContent when it is left.
 */
abstract class PermissionFragment<S : MviEvent, E : MviAction> : Fragment() {

    abstract val viewModel: BaseViewModel<S, E>

    open val layoutResId: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutResId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.state.observe(viewLifecycleOwner) { renderState(it) }
        viewModel.effects.observe(viewLifecycleOwner) { handleAction(it) }
        viewModel.start(requireContext())
    }

    open fun refreshContent() {}

    open fun clearContent() {}

    abstract fun renderState(viewState: S)

    abstract fun handleAction(viewAction: E)
}
