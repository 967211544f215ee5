/*
 * A DataSource.Factory whose createDataSource returns PlaceholderDataSource.b() on every call.
 */
package unnamed;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.PlaceholderDataSource;

public final class PlaceholderDataSourceFactory implements DataSource.Factory{
    @Override
    public DataSource createDataSource(){
        return PlaceholderDataSource.b();
    }
}
