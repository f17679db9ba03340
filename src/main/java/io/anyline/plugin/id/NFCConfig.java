/*
 * Creates one DESedeReader holding BAC data built from the document number, birth date and expiry
 * date. The data group 1, data group 2 and SOD reads all go through that same reader.
 */
package io.anyline.plugin.id;

import io.anyline.nfc.Constants.MrtdConstants;
import io.anyline.nfc.Reader.AbstractReader;
import io.anyline.nfc.Reader.BacInfo;
import io.anyline.nfc.Reader.DESedeReader;

public class NFCConfig {

    private DESedeReader reader;

    public NFCConfig(String passportNumber,String dateOfBirth, String dateOfExpiry){
        BacInfo bacInfo = new BacInfo();
        bacInfo.setPassportNbr(passportNumber);
        bacInfo.setDateOfBirth(dateOfBirth);
        bacInfo.setDateOfExpiry(dateOfExpiry);

        reader = new DESedeReader();
        reader.setBacInfo(bacInfo);
    }

    /**
     * Returns the same reader the read methods use, so it carries the constructor's BAC data.
     */
    public AbstractReader getAbstractReader(){
        return this.reader;
    }

    public byte[] readDataGroup1(){
        return reader.readFile(MrtdConstants.FID_DG1);
    }

    public byte[] readDataGroup2(){
        return reader.readFile(MrtdConstants.FID_DG2);
    }

    public byte[] readSOD(){
        return reader.readFile(MrtdConstants.FID_EF_SOD);
    }
}
