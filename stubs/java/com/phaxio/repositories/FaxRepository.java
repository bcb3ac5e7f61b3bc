// Stand-in for the Phaxio fax service client (the fax network can't be reached here): sends nothing, remembers each fax in a static map.
package com.phaxio.repositories;

import com.lowagie.text.pdf.PdfReader;
import com.phaxio.entities.Recipient;
import com.phaxio.resources.Fax;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FaxRepository {

    private static final Map<Integer, Fax> faxes = new ConcurrentHashMap<>();
    private static final AtomicInteger lastId = new AtomicInteger();

    /**
     * Takes "to[]" (a list of numbers like +18005550123) and "file[]" (a list of page files: an
     * image is one page, a PDF its page count). A number that is not E.164 (+ and 8 to 15 digits)
     * fails; the others succeed.
     */
    @SuppressWarnings("unchecked")
    public Fax create(Map<String, Object> params) throws IOException {
        Fax fax = new Fax(lastId.incrementAndGet());
        fax.createdAt = new Date();
        for (File file : (List<File>) params.get("file[]")) {
            if (file.getName().toLowerCase().endsWith(".pdf")) {
                PdfReader reader = new PdfReader(file.getPath());
                fax.pageCount += reader.getNumberOfPages();
                reader.close();
            } else {
                fax.pageCount++;
            }
        }
        fax.recipients = new ArrayList<>();
        fax.status = "success";
        for (String number : (List<String>) params.get("to[]")) {
            Recipient recipient = new Recipient();
            recipient.phoneNumber = number;
            if (number.matches("\\+[0-9]{8,15}")) {
                recipient.status = "success";
            } else {
                recipient.status = "failure";
                recipient.errorType = "invalidNumber";
                recipient.errorMessage = "Not a valid fax number";
                fax.status = "failure";
            }
            fax.recipients.add(recipient);
        }
        faxes.put(fax.getId(), fax);
        return fax;
    }

    /** The fax with that id; it is complete from the first time it is asked for. */
    public Fax retrieve(int id) {
        Fax fax = faxes.get(id);
        if (fax == null) {
            throw new IllegalArgumentException("No fax with id " + id);
        }
        if (fax.completedAt == null) {
            fax.completedAt = new Date();
        }
        return fax;
    }
}
