/*
 * Binder interface for a remote service, with a service-side stub and a client-side proxy for its
 * five calls. The proxy writes an interface token and the arguments into a Parcel and sends them
 * with a transaction code. The stub checks the token, reads the arguments in the same order, calls
 * the implementation and writes an int or a Bundle back. Each side builds the descriptor string
 * with its own decode method and table, and the two must yield the same string. Bundles travel
 * behind an int flag: 1 when present, 0 for null.
 */
package app.ui;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface to a remote service, with its stub and proxy.
 */
public interface RemoteService extends IInterface
{
	  public int checkVersion(int apiVersion, String packageName, String billingService) throws RemoteException;
	  /**
	   * The only method here without a declared RemoteException; the proxy passes remote failures
	   * on unchecked instead.
	   */
	  public Bundle queryWithStrings(int apiVersion, String packageName, String productType, String productId, String purchaseToken);
	  public Bundle queryWithBundle(int apiVersion, String packageName, String productType, Bundle querySkuBundle) throws RemoteException;
	  public Bundle queryWithArgs(int apiVersion, String packageName, String type, String buyInt) throws RemoteException;
	  public int sendCommand(int apiVersion, String packageName, String type) throws RemoteException;
	  
	  /**
	   * Binder stub that dispatches incoming transactions to the interface methods.
	   */
	  public abstract class RemoteServiceStub extends Binder implements RemoteService
	  {
	    /**
	     * attachInterface registers this object under the descriptor. asInterface in the same
	     * process can then find it via queryLocalInterface and skip marshalling.
	     */
	    public RemoteServiceStub()
	    {
	      this.attachInterface(this, decode((byte) ENCODED[19], (byte) ENCODED[47], ENCODED[47]).intern());
	    }

	    /**
	     * Dispatches one incoming transaction and returns true when the code is handled; unknown
	     * codes go to Binder's default handling.
	     */
	    @Override
		@SuppressWarnings("null")
		public boolean onTransact(
	        int code,
	        Parcel data,
	        Parcel reply,
	        int flags)
	      throws
	        RemoteException
	    {
	      switch (code)
	      {
         // INTERFACE_TRANSACTION asks for the descriptor; the reply carries only that string, with
         // no exception header.
         case INTERFACE_TRANSACTION:
        	 {
        	   reply.writeString(
				decode((byte) ENCODED[19], (byte) ENCODED[47], ENCODED[47]).intern());
        	   return(true);
	         }

	        case TRANSACTION_checkVersion:
	          // enforceInterface throws SecurityException when the caller's token differs from
	          // this descriptor, so a proxy with a mismatched string fails here.
	          data.enforceInterface(decode((byte) ENCODED[19], (byte) ENCODED[47], ENCODED[47]).intern());
	          int _result =
	            this.checkVersion(
	              data.readInt(),
	              data.readString(),
	              data.readString());
	          // writeNoException must come before the result, since the proxy calls readException
	          // before reading its int.
	          reply.writeNoException();
	          reply.writeInt(
	            _result);
	          return(true);

	        case TRANSACTION_queryWithBundle:
	          data.enforceInterface(decode((byte) ENCODED[19], (byte) ENCODED[47], ENCODED[47]).intern());
	          
	          // The Bundle argument is read only when the preceding int is non-zero, matching the
	          // flag the proxy writes; otherwise the implementation gets null.
	          Bundle retBundle = this.queryWithBundle(
	              data.readInt(),
	              data.readString(),
	              data.readString(),
	              0 != data.readInt() ? Bundle.CREATOR.createFromParcel(data) : null);
	          reply.writeNoException();
      	   if (retBundle != null)
    	   {
    	       reply.writeInt(1);
    	       // PARCELABLE_WRITE_RETURN_VALUE marks the Bundle as a return value. The proxy reads
    	       // the 1 or 0 flag before deciding to unparcel it.
    	       retBundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    	   }
    	   else
    	   {
    	       reply.writeInt(0);
    	   }
    	   return(true);
	
	        case TRANSACTION_queryWithStrings:
	          data.enforceInterface(decode((byte) ENCODED[19], (byte) ENCODED[47], ENCODED[47]).intern());
	          // Five values are read in the proxy's write order, an int then four strings;
	          // changing either side's order shifts every later field.
	          retBundle = this.queryWithStrings(
	              data.readInt(),
	              data.readString(),
	              data.readString(),
	              data.readString(),
	              data.readString());

	          reply.writeNoException();
      	   if (retBundle != null)
    	   {
    	       reply.writeInt(1);
    	       retBundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    	   }
    	   else
    	   {
    	       reply.writeInt(0);
    	   }

    	   return(true);

	        case TRANSACTION_queryWithArgs:
	          data.enforceInterface(decode((byte) ENCODED[19], (byte) ENCODED[47], ENCODED[47]).intern());
	          retBundle = this.queryWithArgs(
	              data.readInt(),
	              data.readString(),
	              data.readString(),
	              data.readString());

	          reply.writeNoException();
      	   if (retBundle != null)
    	   {
    	       reply.writeInt(1);
    	       retBundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    	   }
    	   else
    	   {
    	       reply.writeInt(0);
    	   }

    	   return(true);

	        // Mirrors checkVersion: an int and two strings in, an int out.
	        case TRANSACTION_sendCommand:
	          data.enforceInterface(decode((byte) ENCODED[19], (byte) ENCODED[47], ENCODED[47]).intern());
	          _result =
	            this.sendCommand(
	              data.readInt(),
	              data.readString(),
	              data.readString());
	          reply.writeNoException();
	          reply.writeInt(
	            _result);
	          return(true);

	        default:
	          return(super.onTransact(
	            code,
	            data,
	            reply,
	            flags));
	      }
	    }

	    /**
	     * Difference table for this stub's decode. Altering an entry changes the descriptor and
	     * breaks the match with the proxy's table.
	     */
	    private static final byte[] ENCODED = new byte[]{
	    	110, 93, 74, -77, -8, 6, 67,
	    	-47, -9, 14, -10, 7, 10, 9, 58, -68, 21, -5,
	    	14, -1, -1, 11, 61, -48, -3, 1, 4, 7,
	    	-1, 11, 61, -23, 4, -33, 49, -43,
	    	4, 50, -35, 1, 4, 7, -1, 11, 24, -14, -9,
	    	0, 17, 10, 2};

	    /**
	     * Decodes encoded string
	     */
	    private static String decode(short offset, short size, int seed)
	    {
	      int ofs = offset + 4;
	      // The first byte is seed * 3 + 99, and each later byte adds 4 minus the next table
	      // entry; the pre-increment means the first read is at offset + 5.
	      int from = seed * 3 + 99;
	      // Output has size * 3 + 48 bytes, so size 1 gives 51 bytes and 50 table reads, which
	      // must stay within ENCODED.
	      byte[] b64 = new byte[size * 3 + 48];
	      byte[] translation = ENCODED;
	      int to = -1;
	      int last = b64.length - 1;

	      for (int si = 0; si != last; si++)
	      {
	        b64[++to] = (byte) from;
	        from += 4 - translation[++ofs];
	      }

	      b64[++to] = (byte) from;

	      // The deprecated String(byte[], int) constructor with high byte 0 turns each byte into
	      // one char from 0 to 255.
	      return new String(b64, 0);
	    }
	
	    /**
	     * Cast a Binder object into an RemoteService interface, generating a proxy if needed.
	     */
	    public static RemoteService asInterface(IBinder obj)
	    {
	      // A null binder yields null rather than a proxy.
	      if (null == obj)
	      {
	        return (null);
	      }
	
	      // Returns the local object when the binder lives in this process and was attached under
	      // the same descriptor; otherwise every call goes through a new proxy.
	      IInterface iin = (IInterface) obj.queryLocalInterface(decode((byte) ENCODED[19], (byte) ENCODED[47], ENCODED[47]).intern());
	
	      if   ((null != iin) && ((iin instanceof RemoteService)))
	      {
	        return ((RemoteService) iin);
	      }

	      return (new RemoteServiceProxy(
	        obj));
	    }
	
	    /**
	     * FIRST_CALL_TRANSACTION is 1, so the codes run from 1 for checkVersion to 5 for
	     * sendCommand. Both sides use these constants, and any separately built peer must use the
	     * same numbers.
	     */
	    static final int TRANSACTION_checkVersion = (IBinder.FIRST_CALL_TRANSACTION + 0);
	
	    static final int TRANSACTION_queryWithBundle = (IBinder.FIRST_CALL_TRANSACTION + 1);

	    static final int TRANSACTION_queryWithStrings = (IBinder.FIRST_CALL_TRANSACTION + 2);

	    static final int TRANSACTION_queryWithArgs = (IBinder.FIRST_CALL_TRANSACTION + 3);

	    static final int TRANSACTION_sendCommand = (IBinder.FIRST_CALL_TRANSACTION + 4);
	
	    static final class RemoteServiceProxy implements RemoteService
	    {
		    private android.os.IBinder remote;
		
		    RemoteServiceProxy(
		        android.os.IBinder remote)
		    {
		      this.remote = remote;
		    }

		    @Override
			public final android.os.IBinder asBinder()
		    {
		      return (this.remote);
		    }

		    @Override
			public final int checkVersion(
		        int apiVersion,
		        String packageName,
		        String billingService)
		      throws
		        RemoteException
		    {
		      // Parcels come from a shared pool and are recycled in finally, so they return to it
		      // even when transact or readException throws.
		      Parcel data = Parcel.obtain();
		      Parcel reply = Parcel.obtain();
		      int _result;
		      try
		      {
		        // The token must match the descriptor the stub enforces, or the call fails on the
		        // service side.
		        data.writeInterfaceToken(decode((byte) ENCODED[25], (byte) ENCODED[47], ENCODED[47]).intern());
		        data.writeInt(apiVersion);
		        data.writeString(packageName);
		        data.writeString(billingService);
		        this.remote.transact(
		          RemoteService.RemoteServiceStub.TRANSACTION_checkVersion,
		          data,
		          reply,
		          0);
		        // readException rethrows any exception the service wrote into the reply; otherwise
		        // the result int follows.
		        reply.readException();
		        _result = reply.readInt();
		      }
		      finally
		      {
		        reply.recycle();
		        data.recycle();
		      }
		      return(_result);
		    }

		    @Override
			public final Bundle queryWithBundle(
		        int apiVersion,
		        String packageName,
		        String type,
		        Bundle querySkuBundle)
		      throws
		        RemoteException
		    {
		      Parcel data = Parcel.obtain();
		      Parcel reply = Parcel.obtain();
			  Bundle purchases = null;
		      try
		      {
		        data.writeInterfaceToken(decode((byte) ENCODED[25], (byte) ENCODED[47], ENCODED[47]).intern());
		        data.writeInt(apiVersion);
		        data.writeString(packageName);
		        data.writeString(type);
				// Writes the 1 or 0 presence flag that the stub reads before creating the Bundle.
				if (querySkuBundle != null)
				{
				    data.writeInt(1);
				    querySkuBundle.writeToParcel(data, 0);
				}
				else
				{
				    data.writeInt(0);
				}
		        this.remote.transact(
		          RemoteService.RemoteServiceStub.TRANSACTION_queryWithBundle,
		          data,
		          reply,
		          0);
		        reply.readException();
		        // A 0 flag means the service returned null, so no Bundle is read.
		        purchases = (0 != reply.readInt()) ? Bundle.CREATOR.createFromParcel(reply) : null;
		      }
		      finally
		      {
		        reply.recycle();
		        data.recycle();
		      }
		      return(purchases);
		    }

		    @Override
			public final Bundle queryWithStrings(
		        int apiVersion,
		        String packageName,
		        String type,
		        String itemId,
		        String continuationToken)
		    {
		      // The outer try catches RemoteException from transact or readException, because this
		      // method's signature cannot declare it.
		      try
		      {
		        Parcel data = Parcel.obtain();
		        Parcel reply = Parcel.obtain();
			    Bundle purchases;
		        try
		        {
		          data.writeInterfaceToken(decode((byte) ENCODED[25], (byte) ENCODED[47], ENCODED[47]).intern());
		          data.writeInt(apiVersion);
		          data.writeString(packageName);
		          data.writeString(type);
		          data.writeString(itemId);
		          data.writeString(continuationToken);
		          this.remote.transact(
		            RemoteService.RemoteServiceStub.TRANSACTION_queryWithStrings,
		            data,
		            reply,
		            0);
		          reply.readException();
		          purchases = (0 != reply.readInt()) ? Bundle.CREATOR.createFromParcel(reply) : null;
		        }
		        finally
		        {
		          reply.recycle();
		          data.recycle();
		        }
		        return(purchases);
		      }
		      catch (RemoteException exception)
		      {
		        // the interface method declares no checked exception, so pass it on unchecked
		        throw RemoteServiceProxy.<RuntimeException>rethrowUnchecked(exception);
		      }
		    }

		    @Override
			public final Bundle queryWithArgs(
		        int apiVersion,
		        String packageName,
		        String type,
		        String buyInt)
		      throws
		        RemoteException
		    {
		      Parcel data = Parcel.obtain();
		      Parcel reply = Parcel.obtain();
			  Bundle purchases;
		      try
		      {
		        data.writeInterfaceToken(decode((byte) ENCODED[25], (byte) ENCODED[47], ENCODED[47]).intern());
		        data.writeInt(apiVersion);
		        data.writeString(packageName);
		        data.writeString(type);
		        data.writeString(buyInt);
		        this.remote.transact(
		          RemoteService.RemoteServiceStub.TRANSACTION_queryWithArgs,
		          data,
		          reply,
		          0);
		        reply.readException();
		        purchases = (0 != reply.readInt()) ? Bundle.CREATOR.createFromParcel(reply) : null;
		      }
		      finally
		      {
		        reply.recycle();
		        data.recycle();
		      }
		      return(purchases);
		    }

		    @Override
			public final int sendCommand(
		        int apiVersion,
		        String packageName,
		        String billingService)
		      throws
		        RemoteException
		    {
		      Parcel data = Parcel.obtain();
		      Parcel reply = Parcel.obtain();
		      int _result;
		      try
		      {
		        data.writeInterfaceToken(decode((byte) ENCODED[25], (byte) ENCODED[47], ENCODED[47]).intern());
		        data.writeInt(apiVersion);
		        data.writeString(packageName);
		        data.writeString(billingService);
		        this.remote.transact(
		          RemoteService.RemoteServiceStub.TRANSACTION_sendCommand,
		          data,
		          reply,
		          0);
		        reply.readException();
		        _result = reply.readInt();
		      }
		      finally
		      {
		        reply.recycle();
		        data.recycle();
		      }
		      return(_result);
		    }

		    /**
		     * Difference table for the proxy's decode; it must yield the same descriptor as the
		     * stub's table.
		     */
		    private static final byte[] ENCODED = new byte[]{
		    	6, 121, -91, 15, 8, -6, -67,
		    	47, 9, -14, 10, -7, -10, -9, -58, 68, -21,
		    	5, -14, 1, 1, -11, -61, 48,
		    	3, -1, -4, -7, 1, -11, -61, 23, -4, 33, -49,
		    	43, -4, -50, 35, -1, -4, -7, 1, -11, -24,
		    	14, 9, 0, -17, -10, -2};

		    /**
		     * Decodes encoded string
		     */
		    private static String decode(int offset, byte modulator, short count)
		    {
		      // The first byte is 99 - modulator * 2, each later byte adds the next table entry
		      // plus 4, and the output has count * 4 + 48 bytes.
		      int ofs = offset + 4;
		      int from = 99 - modulator * 2;
		      byte[] b64 = new byte[count * 4 + 48];
		      byte[] translation = ENCODED;
		      int to = -1;
		      int last = b64.length - 1;

		      for (int si = 0; si != last; si++)
		      {
		        b64[++to] = (byte) from;
		        from += translation[++ofs] + 4;
		      }

		      b64[++to] = (byte) from;

		      return new String(b64, 0);
		    }

		    /**
		     * Throws the given throwable without the compiler requiring it to be declared.
		     */
		    @SuppressWarnings("unchecked")
		    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
		    {
		      // The cast to T is unchecked and erased, so the original exception, here a checked
		      // RemoteException, is thrown unchanged. The caller writes throw before the call only
		      // to satisfy flow analysis.
		      throw (T) thrown;
		    }
	    }
	  }
}
