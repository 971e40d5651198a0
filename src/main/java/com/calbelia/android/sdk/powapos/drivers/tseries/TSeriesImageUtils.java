package com.calbelia.android.sdk.powapos.drivers.tseries;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.calbelia.android.sdk.powapos.common.utils.PackBits;

import java.util.LinkedList;
import java.util.List;

/**
 * Utilities for converting images into T-Series printer data
 *
 */
class TSeriesImageUtils 
{
	public static int BlackListMax = 28800;
	public static int BlackPercent = 50;
	
	public static byte[] getImageChunkData(Bitmap lBitmapImage, int lBitmapWidth, int lModeWidth, int ImagePosY)
	{
		// device sends data in bytes having data for 8 pixels (bits) each
		
		int bytesData   = lBitmapWidth * lModeWidth / 8;		
		byte[] imageData = new byte[bytesData + 5];

		int byteOffset = 5;
		int pixelOffset = 0;
		int byteValue = 0;
		int xPos = 0;
		int yPos = 0;
		byte printDataByte;

		// convert image to monochrome and add to command data after the 5 byte command header
		for (yPos = ImagePosY; yPos < ImagePosY + lModeWidth; yPos++)
		{
			for (xPos = 0; xPos < lBitmapWidth; xPos++)
			{
				int pix;
				int colPixel = 255;
								
				if(xPos < lBitmapImage.getWidth())
				{
					pix = lBitmapImage.getPixel(xPos,yPos);
				
					// use white background if invalid pixel
					if(Color.alpha(pix) < 200) 
					{
						// If transparent/semi-transparent, force White pixel
						colPixel = 255;
					}
					else
					{
						colPixel = (int)(0.33 * (Color.red(pix) + Color.green(pix) + Color.blue(pix)));
					}
					
					if(colPixel < 230)
					{
						byteValue = byteValue << 1 | 1; // most significant bit first
					}
					else
					{
						byteValue = (byteValue << 1) & 0xFE;
					}
					pixelOffset = pixelOffset + 1;
				}
				else
				{
					colPixel = 255;
					if(colPixel < 230){byteValue = byteValue << 1 | 1;}// White pixel
					// most significant bit first
					else{byteValue = (byteValue << 1) & 0xFE;}
					pixelOffset = pixelOffset + 1;
				}		

				if(pixelOffset == 8)
				{
					printDataByte = (byte)(0x000000FF & byteValue);
					imageData[byteOffset] = printDataByte;
					byteOffset = byteOffset + 1;
					pixelOffset = 0;
					byteValue = 0;
				}
			}
		}
		
		imageData[0] = (byte)0x1b;// ESC
		imageData[1] = (byte)'*';
		imageData[2] = (byte)'a';				
		imageData[3] = (byte)(lModeWidth);// number of rows, low byte
		imageData[4] = (byte)(lModeWidth >> 8);  
		
		return imageData;
	}
	
	public static byte[] getImageChunkDataPackbits(Bitmap lBitmapImage, int lBitmapWidth, int lModeWidth, int ImagePosY, int threshold)
	{	
	    // device sends data in bytes having data for 8 pixels (bits) each
		
		int bytesData   = lBitmapWidth * lModeWidth / 8;		
		byte[] imageData = new byte[bytesData];

		int byteOffset = 0;
		int pixelOffset = 0;
		int byteValue = 0;
		int xPos = 0;
		int yPos = 0;
		byte printDataByte = 0;

		// convert image to monochrome before compressing it

		for (yPos = ImagePosY; yPos < ImagePosY + lModeWidth; yPos++)
		{
			for (xPos = 0; xPos < lBitmapWidth; xPos++)
			{
				int pix;
				int colPixel = 255;
				
				if(xPos < lBitmapImage.getWidth())
				{
					pix = lBitmapImage.getPixel(xPos,yPos);

					// use white background if invalid pixel
					if(Color.alpha(pix) < 200)
					{
						// If transparent/semi-transparent, force White pixel
						colPixel = 255;
					}
					else {colPixel = (int)(0.33 * (Color.red(pix) + Color.green(pix) + Color.blue(pix)));} // Red + Green + Blue
					
					int imgBrightness = threshold * 255 / 100;
					if(colPixel < imgBrightness){byteValue = byteValue << 1 | 1;} // most significant bit first
					else{byteValue = (byteValue << 1) & 0xFE;}
					pixelOffset = pixelOffset + 1;
				}
				else
				{
					int imgBrightness = threshold * 255 / 100;
					colPixel = 255;
					
					if(colPixel < imgBrightness){byteValue = byteValue << 1 | 1;} // most significant bit first
					else{byteValue = (byteValue << 1) & 0xFE;}
					pixelOffset = pixelOffset + 1;
				}
				
				if(pixelOffset == 8)
				{
					printDataByte = (byte)(0x000000FF & byteValue);
					imageData[byteOffset] = printDataByte;
					byteOffset = byteOffset + 1;
					pixelOffset = 0;
					byteValue = 0;
				}
			}
		}
		
		PackBits packbits = new PackBits();
		byte[] packImgCmd;
		
		try {
			packImgCmd = packbits.compress(imageData, 5);
		} catch (Exception e) {
			return null;
		}
		
		packImgCmd[0] = (byte)0x1b;// ESC
		packImgCmd[1] = (byte)'*';
		packImgCmd[2] = (byte)0xE1;
		packImgCmd[3] = (byte)(lModeWidth);// number of rows, low byte
		packImgCmd[4] = (byte)(lModeWidth >> 8); 

		return packImgCmd;
	}
	
	public static byte[] getImageChunkDataPackbitsBlack(Bitmap lBitmapImage, int lBitmapWidth, int lModeWidth, int ImagePosY, 
			boolean checkNoPrintCut, boolean[] isNoPrintBlock)
	{		
		// device sends data in bytes having data for 8 pixels (bits) each
		
		int bytesData   = lBitmapWidth * lModeWidth / 8;		
		byte[] imageData = new byte[bytesData];

		int byteOffset = 0;
		int pixelOffset = 0;
		int byteValue = 0;
		int xPos = 0;
		int yPos = 0;
		byte printDataByte = 0;
		
		// monochrome value of the current pixel (1 = black) for counting the blackness
		int thresholdByteValue = 0;
		
		// initialise blackness check variables
		isNoPrintBlock[0] = false;
		List<Integer> blackList = new LinkedList<Integer>();
		int blackCount = 0;

		// convert image to monochrome before compressing it

		for (yPos = ImagePosY; yPos < ImagePosY + lModeWidth; yPos++)
		{
			for (xPos = 0; xPos < lBitmapWidth; xPos++)
			{
				int pix;
				int colPixel = 255;
				
				if(xPos < lBitmapImage.getWidth())
				{
					// pixel
					pix = lBitmapImage.getPixel(xPos,yPos);
					// use white background if invalid pixel
					if(Color.alpha(pix) < 200)
					{
						// If transparent/semi-transparent, force White pixel
						colPixel = 255;
					}
					else {colPixel = (int)(0.33 * (Color.red(pix) + Color.green(pix) + Color.blue(pix)));} // Red + Green + Blue
					
					int imgBrightness = 230; // soft-threshold 255 * 90%
					if(colPixel < imgBrightness){byteValue = byteValue << 1 | 1; thresholdByteValue = 1;} // most significant bit first
					else{byteValue = (byteValue << 1) & 0xFE; thresholdByteValue = 0;} // byteValue
					pixelOffset = pixelOffset + 1;
					
					// black-list - do calculation if not already discovered a black block
					if(isNoPrintBlock[0] == false && checkNoPrintCut == true)
					{
						// initially add to list and blacks count if the list is less than max blacks
						if(blackList.size() < BlackListMax)
						{							
							blackList.add(thresholdByteValue);
							
							// 0 = 0, 1 = 100%
							blackCount += thresholdByteValue;
						}
						// once list is full, remove the first and then add the latest value received
						else
						{							
							// 0 = 0, 1 = 100%
							blackCount -= blackList.remove(0);
							
							// add last value in list
							blackList.add(thresholdByteValue);
							
							// 0 = 0, 1 = 100%
							blackCount += thresholdByteValue;
						}
						float blackPercent = ((float)blackCount / (float)BlackListMax) * 100;
						if(blackPercent > BlackPercent){isNoPrintBlock[0] = true;}
					}
				}
				else
				{
					// past the bitmap's edge: white
					byteValue = (byteValue << 1) & 0xFE;
					pixelOffset = pixelOffset + 1;
				}
				
				if(pixelOffset == 8)
				{
					printDataByte = (byte)(0x000000FF & byteValue);
					imageData[byteOffset] = printDataByte;
					byteOffset = byteOffset + 1;
					pixelOffset = 0;
					byteValue = 0;
				}
			}
		}
		
		PackBits packbits = new PackBits();
		byte[] packImgCmd = null;
		
		try {
			packImgCmd = packbits.compress(imageData, 5);
		} catch (Exception e) {
			return null;
		}
			
		packImgCmd[0] = (byte)0x1b;// ESC
		packImgCmd[1] = (byte)'*';
		packImgCmd[2] = (byte)0xE1;
		packImgCmd[3] = (byte)(lModeWidth);// number of rows, low byte
		packImgCmd[4] = (byte)(lModeWidth >> 8); 

		return packImgCmd;
	}
}
