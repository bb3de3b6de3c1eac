// Pending: failed in the full run (the wait for has_image after the sync timed out); it passed alone. Goes back into ReceiptsTest.
    @Test
    public void sendUploadsToTheStandInAndMarksTheReceiptUploaded() throws Exception {
        CameraActivity activity = camera(new Intent());
        UploadTask task = photo(wallet);
        activity.getAdapter().setItems(new ArrayList<>(Collections.singletonList(task)));
        activity.getBinding().sendButton.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReceiptStatusActivity.class.getName(), next.getComponent().getClassName());
        await(() -> task.status == UploadTask.Status.DONE);
        assertTrue(PrefStore.pendingImagesV2.get().isEmpty());
        // The next sync brings the receipt the stand-in made, with its image stored
        await(() -> EntityRepository.forClass(Receipt.class).findAllByQuery(
                new QueryBuilder(Receipt.class).select("id").whereBoolean("has_image", true)).size() == 1);
    }
