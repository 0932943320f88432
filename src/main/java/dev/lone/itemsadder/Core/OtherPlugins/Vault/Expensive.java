package dev.lone.itemsadder.Core.OtherPlugins.Vault;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks expensive code
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Expensive {
}
