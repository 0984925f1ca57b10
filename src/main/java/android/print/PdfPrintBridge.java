/*
 * Wraps the print framework's layout and write result callbacks so that callers implement two
 * plain interfaces instead. A finished layout passes on its PrintDocumentInfo and a finished write
 * passes nothing. Failures and cancellations both reach onFailed with a message.
 */
package android.print;

/** 在 android.print 包内实例化 LayoutResultCallback / WriteResultCallback。 */
public class PdfPrintBridge {

    public interface LayoutDone { void onFinished(PrintDocumentInfo info); void onFailed(String msg); }
    public interface WriteDone  { void onFinished(); void onFailed(String msg); }

    public static PrintDocumentAdapter.LayoutResultCallback layout(final LayoutDone cb) {
        return new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                // The changed flag is dropped, so callers cannot see whether the layout differs
                // from the previous one.
                cb.onFinished(info);
            }

            public void onLayoutFinished(PrintDocumentInfo info) {
                cb.onFinished(info);
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                // A null error becomes a fixed placeholder, so onFailed never receives null here.
                cb.onFailed(error == null ? "未知" : error.toString());
            }

            @Override
            public void onLayoutCancelled() {
                cb.onFailed("已取消");
            }
        };
    }

    public static PrintDocumentAdapter.WriteResultCallback write(final WriteDone cb) {
        return new PrintDocumentAdapter.WriteResultCallback() {
            @Override
            public void onWriteFinished(android.print.PageRange[] pages) {
                // The page ranges that were written are discarded.
                cb.onFinished();
            }

            @Override
            public void onWriteFailed(CharSequence error) {
                cb.onFailed(error == null ? "未知" : error.toString());
            }

            @Override
            public void onWriteCancelled() {
                cb.onFailed("已取消");
            }
        };
    }
}
