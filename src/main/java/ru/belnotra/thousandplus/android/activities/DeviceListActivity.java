/*
 * Lets the user pick a Bluetooth device. The list is filled first with bonded devices, then with
 * devices a scan finds, which arrive through a broadcast receiver registered in onCreate and
 * unregistered in onDestroy. addresses and the adapter's rows grow together, so a clicked row's
 * position indexes the address to return.
 */
package ru.belnotra.thousandplus.android.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;

import ru.belnotra.thousandplus.android.R;

/**
 * Lists the paired devices and the devices found by a scan. A click returns RESULT_OK with the
 * device address in EXTRA_DEVICE_ADDRESS; Back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {
	/**
	 * Intent extra key under which the chosen address is returned.
	 */
	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter adapter;
	private ArrayAdapter<String> devicesAdapter;
	// Device addresses, in the order of the list rows.
	private ArrayList<String> addresses = new ArrayList<String>();
	private Button scanButton;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only two actions, so anything other than a found device means
			// the scan has ended.
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
			} else {
				// ACTION_DISCOVERY_FINISHED
				scanButton.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		setTitle(R.string.device_list_title);

		adapter = BluetoothAdapter.getDefaultAdapter();

		devicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView listView = (ListView) findViewById(R.id.deviceList);
		listView.setAdapter(devicesAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The scan is no longer needed once a device is picked.
				adapter.cancelDiscovery();
				Intent data = new Intent();
				// The position is valid in addresses because addDevice adds to both lists or to
				// neither.
				data.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});

		scanButton = (Button) findViewById(R.id.scanButton);
		scanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled while a scan runs.
				scanButton.setEnabled(!adapter.startDiscovery());
			}
		});

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered before the first scan can start, so no found device is missed.
		registerReceiver(receiver, filter);

		for (BluetoothDevice device : adapter.getBondedDevices()) {
			addDevice(device);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a scan still running when the screen closes; the unregister call pairs with the
		// registration in onCreate.
		adapter.cancelDiscovery();
		unregisterReceiver(receiver);
	}

	/**
	 * A device's address is the key. For example, a bonded device that the scan reports again adds
	 * no second row.
	 */
	private void addDevice(BluetoothDevice device) {
		// A scan finds paired devices too, and may report a device more than once.
		if (!addresses.contains(device.getAddress())) {
			addresses.add(device.getAddress());
			devicesAdapter.add(device.getName() + "\n" + device.getAddress());
		}
	}
}
