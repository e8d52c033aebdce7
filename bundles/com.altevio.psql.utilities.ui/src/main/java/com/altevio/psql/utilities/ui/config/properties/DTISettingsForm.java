package com.altevio.psql.utilities.ui.config.properties;

import com.altevio.psql.utilities.core.DBException;
import com.altevio.psql.utilities.core.IConfigurationCategory;
import com.altevio.psql.utilities.core.IConfigurationSetting;
import com.altevio.psql.utilities.core.IServer;
import com.altevio.psql.utilities.core.SettingTypeEnum;
import com.altevio.psql.utilities.ui.DBNavigatorPlugin;
import com.altevio.psql.utilities.ui.Messages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The settings of one configuration category, each with an editor for its type: a check box for
 * a boolean, a text for a number or a string, a list for a single selection, check boxes for a
 * multiple selection. Values are read and written through the settings themselves (DTI). A setting
 * already shown by another form of the same level (the set the forms share) is left out.
 */
public class DTISettingsForm extends Composite
{
	private DTISettingsFormListener listener;
	/** the editor of each setting shown */
	private Map<IConfigurationSetting, Control> editors = new LinkedHashMap<IConfigurationSetting, Control>();
	/** the values last read or stored, as their editors give them */
	private Map<IConfigurationSetting, String[]> values = new LinkedHashMap<IConfigurationSetting, String[]>();
	/** the settings whose entered value is refused, with the reason */
	private Map<IConfigurationSetting, String> invalid = new LinkedHashMap<IConfigurationSetting, String>();

	public DTISettingsForm(IServer server, Composite parent, IConfigurationCategory category, Set parentSet)
	{
		super(parent, SWT.NONE);
		setLayout(new GridLayout(2, false));
		IConfigurationSetting[] settings = category.getConfigurationSettings();
		for (int i = 0; i < settings.length; i++)
		{
			if (parentSet != null && !parentSet.add(Long.valueOf(settings[i].getId())))
				continue;
			try
			{
				String[] value = settings[i].getValue();
				editors.put(settings[i], createEditor(settings[i]));
				show(settings[i], value);
				values.put(settings[i], entered(settings[i]));
			}
			catch (DBException e)
			{
				DBNavigatorPlugin.getDefault().log(e);
			}
		}
	}

	public void setFormListener(DTISettingsFormListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Puts the default value of every setting in its editor; nothing is stored yet.
	 */
	public void loadDefaults()
	{
		for (IConfigurationSetting setting : editors.keySet())
		{
			Object value = setting.getDefaultValue();
			if (value != null)
				show(setting, setting.getType() == SettingTypeEnum.MULTI_SELECTION ? value.toString().split(", ")
						: new String[] { value.toString() });
		}
	}

	/**
	 * Writes the values the user changed. A value the engine refuses is shown to the user; the
	 * others are still written.
	 * 
	 * @param apply whether the dialog stays open (Apply) rather than closes (OK)
	 */
	public void store(boolean apply)
	{
		for (IConfigurationSetting setting : editors.keySet())
		{
			String[] value = entered(setting);
			if (Arrays.equals(value, values.get(setting)))
				continue;
			try
			{
				setting.setValue(value);
				values.put(setting, value);
			}
			catch (DBException e)
			{
				DBNavigatorPlugin.getDefault().showDialogAndLog(e);
			}
		}
	}

	private Control createEditor(final IConfigurationSetting setting) throws DBException
	{
		SettingTypeEnum type = setting.getType();
		Control editor;
		if (type == SettingTypeEnum.BOOLEAN)
		{
			editor = new Button(this, SWT.CHECK);
			((Button) editor).setText(setting.getName());
			editor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			editor.setData(setting.getSelections());
		}
		else
		{
			new Label(this, SWT.NONE).setText(setting.getName());
			if (type == SettingTypeEnum.SINGLE_SELECTION)
			{
				editor = new Combo(this, SWT.READ_ONLY);
				((Combo) editor).setItems(setting.getSelections());
			}
			else if (type == SettingTypeEnum.MULTI_SELECTION)
			{
				editor = new Composite(this, SWT.NONE);
				((Composite) editor).setLayout(new GridLayout(3, false));
				String[] items = setting.getSelections();
				for (int i = 0; i < items.length; i++)
				{
					Button item = new Button((Composite) editor, SWT.CHECK);
					item.setText(items[i]);
					item.addFocusListener(enterListener(setting));
				}
			}
			else
			{
				editor = new Text(this, SWT.BORDER);
				if (type == SettingTypeEnum.LONG)
				{
					final long[] limits = setting.getLimits();
					((Text) editor).addModifyListener(e -> check(setting, ((Text) e.widget).getText().trim(), limits));
				}
			}
			editor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		}
		editor.addFocusListener(enterListener(setting));
		return editor;
	}

	private FocusAdapter enterListener(final IConfigurationSetting setting)
	{
		return new FocusAdapter()
		{
			public void focusGained(FocusEvent e)
			{
				if (listener != null)
					listener.settingEntered(setting);
			}
		};
	}

	/**
	 * Refuses a text that is not a whole number within the engine's limits (a negative highest
	 * value is no upper limit).
	 */
	private void check(IConfigurationSetting setting, String text, long[] limits)
	{
		String message = null;
		try
		{
			long value = Long.parseLong(text);
			if (value < limits[0] || (limits[1] >= 0 && value > limits[1]))
				message = limits[1] >= 0
						? com.altevio.ui.Messages.INTEGER_RANGE_ERROR_MSG.get(new Object[] { limits[0], limits[1] })
						: Messages.SETTINGS_VALUE_TOO_SMALL.get(new Object[] { limits[0] });
		}
		catch (NumberFormatException e)
		{
			message = com.altevio.ui.Messages.VETOER_NUMERIC_ONLY_MSG.get();
		}
		if (message == null)
			invalid.remove(setting);
		else
			invalid.put(setting, message);
		if (listener != null)
		{
			if (invalid.isEmpty())
				listener.settingInvalid(setting, null);
			else
				listener.settingInvalid(invalid.keySet().iterator().next(), invalid.values().iterator().next());
		}
	}

	private void show(IConfigurationSetting setting, String[] value)
	{
		Control editor = editors.get(setting);
		List<String> selected = new ArrayList<String>();
		for (int i = 0; i < value.length; i++)
			selected.add(value[i].trim().toLowerCase());
		if (editor instanceof Button)
			((Button) editor).setSelection(selected.contains(((String[]) editor.getData())[0].toLowerCase()));
		else if (editor instanceof Combo)
			((Combo) editor).setText(value.length > 0 ? value[0].trim() : "");
		else if (editor instanceof Text)
			((Text) editor).setText(String.join(" ", value).trim());
		else
		{
			Control[] items = ((Composite) editor).getChildren();
			for (int i = 0; i < items.length; i++)
				((Button) items[i]).setSelection(selected.contains(((Button) items[i]).getText().toLowerCase()));
		}
	}

	/**
	 * The value in the editor of the setting, in the text form of IConfigurationSetting.
	 */
	private String[] entered(IConfigurationSetting setting)
	{
		Control editor = editors.get(setting);
		if (editor instanceof Button)
		{
			String[] texts = (String[]) editor.getData();
			return new String[] { ((Button) editor).getSelection() ? texts[0] : texts[1] };
		}
		if (editor instanceof Combo)
			return new String[] { ((Combo) editor).getText() };
		if (editor instanceof Text)
			return new String[] { ((Text) editor).getText().trim() };
		List<String> selected = new ArrayList<String>();
		Control[] items = ((Composite) editor).getChildren();
		for (int i = 0; i < items.length; i++)
			if (((Button) items[i]).getSelection())
				selected.add(((Button) items[i]).getText());
		return selected.toArray(new String[selected.size()]);
	}
}
