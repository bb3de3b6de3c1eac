/*
 * Asks a list of image header parsers, in list order, for an image's orientation or type, and
 * stops at the first parser that gives a known answer. Each getter wraps its source (a ByteBuffer,
 * a rewindable file descriptor or an InputStream) in an OrientationParser or ImageTypeParser, and
 * readOrientation or readType runs the loop over the list. After every parser, the wrapper puts
 * the source back at its start so the next parser reads the header from the beginning. A null
 * buffer or stream, an empty list, or no parser knowing the answer yields -1 for orientation and
 * UNKNOWN for type.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.resource.bitmap.RecyclableBufferedInputStream;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

public final class ImageHeaderParserUtils
{
  /**
   * A null buffer short-circuits to -1 without touching the list. The rewind in finally sets the
   * position back to zero whether the parser returns or throws, so a parser that consumed bytes
   * cannot hide them from the next one.
   */
  public static int getOrientation(List<ImageHeaderParser> list, final ByteBuffer buffer, final ArrayPool byteArrayPool)
    throws IOException
  {
    if (buffer == null)
      return -1;
    return readOrientation(list, new OrientationParser()
    {
      @Override
      public int parse(ImageHeaderParser parser)
        throws IOException
      {
        try
        {
          int orientation = parser.getOrientation(buffer, byteArrayPool);
          return orientation;
        }
        finally
        {
          buffer.rewind();
        }
      }
    });
  }

  /**
   * There is no null check here. Each parser gets a fresh FileInputStream over the rewound
   * descriptor, buffered with bytes from the pool.
   */
  public static int getOrientation(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool)
    throws IOException
  {
    return readOrientation(list, new OrientationParser()
    {
      @Override
      public int parse(ImageHeaderParser parser)
        throws IOException
      {
        // Starts as null so the finally block can tell whether the buffered stream was built
        // before a failure, and release its pooled buffer only then.
        RecyclableBufferedInputStream rewindableStream = null;
        try
        {
          FileInputStream fileStream = new FileInputStream(rewinder.rewindAndGet().getFileDescriptor());
          rewindableStream = new RecyclableBufferedInputStream(fileStream, byteArrayPool);
          int orientation = parser.getOrientation(rewindableStream, byteArrayPool);
          return orientation;
        }
        finally
        {
          if (rewindableStream != null)
            rewindableStream.release();
          // Rewinds again after the parser so the descriptor is at its start for the next parser
          // or the caller.
          rewinder.rewindAndGet();
        }
      }
    });
  }

  /**
   * Streams that cannot mark are wrapped in a buffering stream that can. The mark is set once
   * here, and every parser resets to it. If a parser reads past the mark limit, reset may throw
   * IOException and end the loop.
   */
  public static int getOrientation(List<ImageHeaderParser> list, InputStream stream, final ArrayPool byteArrayPool)
    throws IOException
  {
    if (stream == null)
      return -1;
    if (!stream.markSupported())
      stream = new RecyclableBufferedInputStream(stream, byteArrayPool);
    // 5 MB mark limit so every parser can reset to the start
    stream.mark(5242880);
    // The stream parameter may have been reassigned, so a final copy is needed for the anonymous
    // class to capture it.
    final InputStream markedStream = stream;
    return readOrientation(list, new OrientationParser()
    {
      @Override
      public int parse(ImageHeaderParser parser)
        throws IOException
      {
        try
        {
          int orientation = parser.getOrientation(markedStream, byteArrayPool);
          return orientation;
        }
        finally
        {
          markedStream.reset();
        }
      }
    });
  }

  /**
   * Returns the first result other than -1. For example, if the first parser returns -1 and the
   * second returns 6, the result is 6 and later parsers are never called. An IOException from any
   * parser propagates and skips the rest.
   */
  public static int readOrientation(List<ImageHeaderParser> list, OrientationParser orientationParser)
    throws IOException
  {
    int size = list.size();
    for (int i = 0; i < size; i++)
    {
      int orientation = orientationParser.parse(list.get(i));
      if (orientation != -1)
        return orientation;
    }
    return -1;
  }

  /**
   * Same first-match loop as readOrientation, with UNKNOWN as the "no answer" value instead of -1.
   */
  public static ImageHeaderParser.ImageType readType(List<ImageHeaderParser> list, ImageTypeParser typeParser)
    throws IOException
  {
    int size = list.size();
    for (int i = 0; i < size; i++)
    {
      ImageHeaderParser.ImageType type = typeParser.parse(list.get(i));
      if (type != ImageHeaderParser.ImageType.UNKNOWN)
        return type;
    }
    return ImageHeaderParser.ImageType.UNKNOWN;
  }

  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ByteBuffer buffer)
    throws IOException
  {
    if (buffer == null)
      return ImageHeaderParser.ImageType.UNKNOWN;
    return readType(list, new ImageTypeParser()
    {
      @Override
      public ImageHeaderParser.ImageType parse(ImageHeaderParser parser)
        throws IOException
      {
        try
        {
          ImageHeaderParser.ImageType type = parser.getType(buffer);
          return type;
        }
        finally
        {
          buffer.rewind();
        }
      }
    });
  }

  /**
   * Same per-parser file-descriptor handling as the orientation variant, but the parser receives
   * only the stream, not the pool.
   */
  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder rewinder, final ArrayPool byteArrayPool)
    throws IOException
  {
    return readType(list, new ImageTypeParser()
    {
      @Override
      public ImageHeaderParser.ImageType parse(ImageHeaderParser parser)
        throws IOException
      {
        RecyclableBufferedInputStream rewindableStream = null;
        try
        {
          FileInputStream fileStream = new FileInputStream(rewinder.rewindAndGet().getFileDescriptor());
          rewindableStream = new RecyclableBufferedInputStream(fileStream, byteArrayPool);
          ImageHeaderParser.ImageType type = parser.getType(rewindableStream);
          return type;
        }
        finally
        {
          if (rewindableStream != null)
            rewindableStream.release();
          rewinder.rewindAndGet();
        }
      }
    });
  }

  /**
   * Same mark-and-reset scheme as the stream orientation getter. The pool is used only when the
   * stream has to be wrapped.
   */
  public static ImageHeaderParser.ImageType getType(List<ImageHeaderParser> list, InputStream stream, ArrayPool byteArrayPool)
    throws IOException
  {
    if (stream == null)
      return ImageHeaderParser.ImageType.UNKNOWN;
    if (!stream.markSupported())
      stream = new RecyclableBufferedInputStream(stream, byteArrayPool);
    // 5 MB mark limit so every parser can reset to the start
    stream.mark(5242880);
    final InputStream markedStream = stream;
    return readType(list, new ImageTypeParser()
    {
      @Override
      public ImageHeaderParser.ImageType parse(ImageHeaderParser parser)
        throws IOException
      {
        try
        {
          ImageHeaderParser.ImageType type = parser.getType(markedStream);
          return type;
        }
        finally
        {
          markedStream.reset();
        }
      }
    });
  }

  /**
   * Reads one parser against a source captured by the implementation. Restoring that source after
   * the read is the implementation's job, not readType's.
   */
  public interface ImageTypeParser
  {
    public abstract ImageHeaderParser.ImageType parse(ImageHeaderParser parser)
      throws IOException;
  }

  /**
   * Orientation counterpart of ImageTypeParser. It returns -1 to let readOrientation move on to
   * the next parser.
   */
  public interface OrientationParser
  {
    public abstract int parse(ImageHeaderParser parser)
      throws IOException;
  }
}
