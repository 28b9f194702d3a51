/*
 * Supplies a LocationInfo on demand; the sync tasks call it once per polling round and treat null
 * as failure.
 */
package com.quarivo.utils.locations;

 public interface ILBSProvider {
    LocationInfo createLBSInfo();
}
