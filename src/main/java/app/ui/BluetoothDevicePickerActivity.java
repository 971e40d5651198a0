/*
 * Lists Bluetooth devices for the user to pick. Paired devices are loaded once in onCreate, and a
 * broadcast receiver registered there for device-found and discovery-finished broadcasts serves
 * the second list of devices found by scanning. onCreate must run before doDiscovery or onDestroy,
 * because it creates the adapters and fetches the default BluetoothAdapter that both of them use.
 * Both lists share one item click listener.
 */
package app.ui;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import au.com.dradetro.android.espresso.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BluetoothDevicePickerActivity extends Activity {
    Button scanButton;
    BluetoothAdapter bluetoothAdapter;
    ArrayAdapter<String> newDevicesAdapter;
    ListView newDevicesList;
    /**
     * Cleared together with newDevicesAdapter in doDiscovery, so the set and the list start each
     * scan empty together.
     */
    final HashSet newDeviceAddresses = new HashSet();
    /**
     * Holds the address of each bonded device, filled while the paired list is built in onCreate.
     */
    final HashSet pairedDeviceAddresses = new HashSet();
    private final DeviceItemClickListener deviceClickListener = new DeviceItemClickListener(this);
    private final DeviceDiscoveryReceiver discoveryReceiver = new DeviceDiscoveryReceiver(this);

    /**
     * Static and given the activity explicitly. Clearing the list and set first means each scan
     * shows only its own results, and a discovery already running is cancelled and started again.
     * It reads bluetoothAdapter and newDevicesAdapter, which stay null until onCreate has run.
     */
    static void doDiscovery(BluetoothDevicePickerActivity activity) {
        activity.newDevicesAdapter.clear();
        activity.newDeviceAddresses.clear();
        activity.setTitle(R.string.search_message);
        activity.findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
        if (activity.bluetoothAdapter.isDiscovering())
            activity.bluetoothAdapter.cancelDiscovery();
        activity.bluetoothAdapter.startDiscovery();
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.device_list);
        // Set before anything else, so leaving the screen without a pick reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
        scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new DisableOnClickListener2(this));
        ArrayAdapter pairedDevicesAdapter = new ArrayAdapter(this, R.layout.device_name);
        newDevicesAdapter = new ArrayAdapter(this, R.layout.device_name);
        ListView pairedDevicesList = (ListView) findViewById(R.id.paired_devices);
        pairedDevicesList.setAdapter(pairedDevicesAdapter);
        pairedDevicesList.setOnItemClickListener(deviceClickListener);
        newDevicesList = (ListView) findViewById(R.id.new_devices);
        newDevicesList.setAdapter(newDevicesAdapter);
        newDevicesList.setOnItemClickListener(deviceClickListener);
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        registerReceiver(discoveryReceiver, filter);
        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, filter);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        // A null or empty bonded set disables the paired list and shows one placeholder row with
        // the none-paired text instead of device rows.
        if (bondedDevices != null && !bondedDevices.isEmpty()) {
            pairedDevicesList.setEnabled(true);
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            BluetoothDevice device;
            String address;
            // Each row is the name, a newline, then the address; each address is also kept in
            // pairedDeviceAddresses.
            for (Iterator<BluetoothDevice> iterator = bondedDevices.iterator(); iterator.hasNext(); pairedDevicesAdapter.add(device.getName() + "\n" + address)) {
                device = iterator.next();
                address = device.getAddress();
                pairedDeviceAddresses.add(address);
            }

        } else {
            pairedDevicesList.setEnabled(false);
            pairedDevicesAdapter.add(getResources().getText(R.string.none_paired).toString());
        }
    }

    /**
     * Discovery belongs to the adapter rather than to the activity, so it is cancelled here. The
     * receiver is unregistered to match the registerReceiver calls in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (bluetoothAdapter != null)
            bluetoothAdapter.cancelDiscovery();
        unregisterReceiver(discoveryReceiver);
    }

}
