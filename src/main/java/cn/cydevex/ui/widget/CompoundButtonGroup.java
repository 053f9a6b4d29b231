package cn.cydevex.ui.widget;

import android.widget.CompoundButton;

import java.util.HashSet;

/**
 * A similar widget as RadioGroup
 * But it can deal with other Checkable widget types
 * Such widgets contain CheckedTextView, CheckBox, Switch
 */
public class CompoundButtonGroup implements CompoundButton.OnCheckedChangeListener{
	
	private CompoundButton checkedButton = null;
	private HashSet<CompoundButton> buttons = new HashSet<CompoundButton>();
	private OnItemCheckedListener listener = null;
	
	/**
	 * Check the widget whose id equals id
	 * @param id 
	 * @return true for the widget whose id equals id found
	 * false for not found
	 */
	public boolean checkById(int id) {
		CompoundButton bt = null;
		for(CompoundButton button : buttons) {
			if(id == button.getId()) {
				bt = button;
				break;
			}
		}
		boolean ret = false;
		// Returns false when no button has this id or it is already the checked one. The old
		// button is unchecked before the new one is recorded.
		if(bt != null && bt != checkedButton) {
			ret = true;
			if(checkedButton != null) {
				checkedButton.setChecked(false);
			}
			
			// checkedButton is set before setChecked(true), so the resulting onCheckedChanged sees
			// the same button and unchecks nothing. The listener still fires if the state changed.
			checkedButton = bt;
			checkedButton.setChecked(true);
		}
		return ret;
	}
	
	public boolean hasChecked() {
		return checkedButton != null;
	}
	
	public CompoundButton getChecked() {
		return checkedButton;
	}
	
	public void clearChecked() {
		if(checkedButton != null) {
			checkedButton.setChecked(false);
			checkedButton = null;
		}
	}
	
	public void setOnItemCheckedListener(OnItemCheckedListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 
	 * @param button
	 * @return true for successfully add otherwise false
	 */
	public boolean addButton(CompoundButton button) {
		boolean ret = false;
		if(!buttons.contains(button)) {
			ret = true;
			buttons.add(button);
			button.setOnCheckedChangeListener(this);
			if(button.isChecked()) {
				if(checkedButton != null) {
					// Only the first pre-checked button added stays checked. Later ones are
					// unchecked, and that uncheck event is ignored.
					button.setChecked(false);
				}
				else {
					checkedButton = button;
				}
			}
		}
		return ret;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Uncheck events are ignored, so checkedButton keeps its value until another button is
		// checked or clearChecked runs.
		if(isChecked) {
			if(checkedButton != null && checkedButton != button) {
				checkedButton.setChecked(false);
			}
			checkedButton = button;
			
			if(listener != null) {
				listener.onItemChecked(this, button);
			}
		}
	}
	
	public interface OnItemCheckedListener {
		void onItemChecked(CompoundButtonGroup group, CompoundButton item);
	}
}
