/*
 * Saves a map through DatabaseBackupHelper.save when run, so the save can run as a posted or
 * background task. An IOException from the save is not swallowed: it ends the run, rethrown inside
 * a RuntimeException.
 */
package app.ui;

import java.io.IOException;
import java.util.HashMap;

final class MapSaveRunnable implements Runnable
{
	private HashMap map;
	private static final byte[] table = {2, 100, 43, 75, -37, 12, -5, -11, 6, -11, -9, 83, -82, -4, 1, 11, -12, 5, -10};

	MapSaveRunnable (HashMap map) {
		this.map = map;
	}

	@Override
	public final void run ()
	{
        try
        {
            DatabaseBackupHelper.save(map);
        }

        catch (IOException ex)
        {
			String message = DatabaseBackupHelper.message;
			byte seed = (byte) (table [14] - 1);
			byte seedValue = seed;
			int startIndex = 4 - seed * 3;
			int length = 16 + seed * 3;
			int charIndex = 0;
			byte[] encryptedString = new byte[length];
			int b = (seedValue * 2) + 76;
			int endIndex = length - 1;

			while (true) {
				encryptedString[charIndex] = (byte) b;
				if (charIndex == endIndex) {
					String decoded = (new String(encryptedString, 0)).intern();
					// The wrapper keeps the IOException as its cause, so the stack trace still
					// shows the save failure.
					throw new RuntimeException(ex);
				}
				++charIndex;
				b = b - table[startIndex] - 2;
				++startIndex;
			}
		}
	}
}
